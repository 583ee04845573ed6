/*
 * Kotlin shortcuts: an extension that returns the links component, and a builder block such as
 * linksSettings { setHost("h"); setDebug(true) }.
 */
package com.r2.diablo.base.links.ktx

import com.r2.diablo.base.Diablobase
import com.r2.diablo.base.links.DiablobaseLinks
import com.r2.diablo.base.links.DiablobaseLinksSettings

/** The [DiablobaseLinks] of the default app. */
fun Diablobase.getLinks(): DiablobaseLinks = DiablobaseLinks.getInstance()

/** Builds [DiablobaseLinksSettings] with a fresh builder configured by [init]. */
fun linksSettings(init: DiablobaseLinksSettings.Builder.() -> Unit): DiablobaseLinksSettings {
    val builder = DiablobaseLinksSettings.Builder()
    // Runs the block with the builder as receiver, so its setters need no prefix.
    builder.init()
    return builder.build()
}
