/*
 * Lets an item view drive its own paging animation from a 0 to 1 progress.
 */
package com.r2.diablo.arch.mpass.base.uikit.banner

interface OnBannerChangeListener {
    fun moveIn(percent: Float)
    fun moveOut(percent: Float)
}
