/*
 * Configures AGImageView for this module: every constructor calls the matching parent constructor,
 * then sets autoRelease to false and uses a default state-background colour resource as the
 * placeholder image.
 */
package com.r2.diablo.arch.mpass.base.uikit

import android.content.Context
import android.util.AttributeSet
import com.r2.diablo.arch.component.imageloader.phenix.AGImageView
import com.r2.diablo.arch.mpass.base.R

open class MGImageView : AGImageView {
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        autoRelease = false
        placeHoldImageResId = R.color.mg_state_bg_color_default
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        autoRelease = false
        placeHoldImageResId = R.color.mg_state_bg_color_default
    }

    constructor(context: Context?) : super(context) {
        autoRelease = false
        placeHoldImageResId = R.color.mg_state_bg_color_default
    }
}
