/*
 * Kotlin shortcuts. The crashlytics property calls DiablobaseCrashlytics.getInstance on every
 * read. crashlyticsSettings applies the lambda to a fresh Builder and then builds, so settings can
 * be written as a block of builder calls.
 */
package com.r2.diablo.base.crashlytics.ktx

import com.r2.diablo.base.Diablobase
import com.r2.diablo.base.crashlytics.DiablobaseCrashlytics
import com.r2.diablo.base.crashlytics.DiablobaseCrashlyticsSettings

/** The [DiablobaseCrashlytics] instance. */
val Diablobase.crashlytics: DiablobaseCrashlytics
    get() = DiablobaseCrashlytics.getInstance()

/** Builds [DiablobaseCrashlyticsSettings]. */
fun crashlyticsSettings(init: DiablobaseCrashlyticsSettings.Builder.() -> Unit): DiablobaseCrashlyticsSettings {
    val builder = DiablobaseCrashlyticsSettings.Builder()
    builder.init()
    return builder.build()
}
