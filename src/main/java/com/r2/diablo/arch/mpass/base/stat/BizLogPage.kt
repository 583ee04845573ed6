/*
 * Contract for a page to report its foreground state and its page and module names.
 */
package com.r2.diablo.arch.mpass.base.stat

interface BizLogPage {
    fun isForeground() : Boolean

    fun getPageName() : String?

    fun getModuleName() : String?
}
