package com.r2.diablo.base.analytics.ktx

import com.r2.diablo.base.Diablobase
import com.r2.diablo.base.analytics.DiablobaseAnalytics

/** The [DiablobaseAnalytics] of the default app. */
val Diablobase.analytics: DiablobaseAnalytics
    get() = DiablobaseAnalytics.getInstance()
