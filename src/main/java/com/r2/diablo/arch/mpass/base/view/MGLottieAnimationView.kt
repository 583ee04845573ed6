/*
 * Lottie view whose edit-mode answer comes from its own flag: isInEditMode reads true only for the
 * duration of a setAnimation call by raw resource or asset name, and false at all other times.
 */
package com.r2.diablo.arch.mpass.base.view

import android.content.Context
import android.util.AttributeSet

import com.airbnb.lottie.LottieAnimationView

class MGLottieAnimationView : LottieAnimationView {

    // Reported as edit mode only while an animation is being set
    private var isInEditMode = false

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Replaces the framework value entirely, so even a layout preview sees false outside
     * setAnimation.
     */
    override fun isInEditMode(): Boolean = isInEditMode

    override fun setAnimation(rawRes: Int) {
        isInEditMode = true
        super.setAnimation(rawRes)
        isInEditMode = false
    }

    override fun setAnimation(assetName: String?) {
        isInEditMode = true
        super.setAnimation(assetName)
        isInEditMode = false
    }
}
