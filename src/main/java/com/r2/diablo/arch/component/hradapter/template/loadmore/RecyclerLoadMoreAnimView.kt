/*
 * Shows a centred 48 dp Lottie spinner as the load-more loading state. The animation repeats
 * forever, so it starts only when the view is attached to a window and is cancelled when the view
 * is detached.
 */
package com.r2.diablo.arch.component.hradapter.template.loadmore

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.r2.diablo.arch.library.base.util.ViewUtils

class RecyclerLoadMoreAnimView(context: Context) : FrameLayout(context) {

    private val loadingView: LottieAnimationView

    init {
        loadingView = LottieAnimationView(context)
        loadingView.setAnimation("mg/lottie/icon_loading.json")
        loadingView.repeatCount = LottieDrawable.INFINITE

        val lp: LayoutParams = LayoutParams(ViewUtils.dpToPxInt(48f), ViewUtils.dpToPxInt(48f))
        lp.gravity = Gravity.CENTER
        addView(loadingView, lp)
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        loadingView.playAnimation()
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        loadingView.cancelAnimation()
    }


}
