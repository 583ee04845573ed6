/*
 * Keeps the view's bottom margin equal to how far the visible window frame has shrunk from its
 * first measured height, so the view sits above a soft keyboard. It listens from construction
 * until destroy() is called, carrying the heights between layout passes.
 */
package com.r2.diablo.framework.windvane.view

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings
import com.r2.diablo.arch.library.base.log.L
import com.r2.diablo.arch.library.base.util.DeviceUtil

class KeyboardChangeListener(val view: View) : ViewTreeObserver.OnGlobalLayoutListener {

    private var mLastHeight = 0
    private var mOriginHeight = 0

    init {
        view.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }


    fun destroy(){
        view.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }
    override fun onGlobalLayout() {
        val rect = Rect()
        view.getWindowVisibleDisplayFrame(rect)
        val currentHeight = rect.bottom - rect.top
        if (currentHeight <= 0) {
            return
        }
        // The first positive height becomes the baseline, and no margin is set on that pass.
        if (mLastHeight == 0) {
            mLastHeight = currentHeight
            mOriginHeight = mLastHeight
            return
        }

        // 没有变化不更新
        if (mLastHeight == currentHeight) {
            return
        }
        mLastHeight = currentHeight

        val layoutParams = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return

        // 更新底部 margin 到键盘高度
        val diffHeight = mOriginHeight - currentHeight
        L.d("KeyboardChangeListener onGlobalLayout() current=$currentHeight origin=$mOriginHeight last=$mLastHeight keyboard=$diffHeight")
        // E.g. origin 2000 and current 1200 give an 800px margin; shrinks under 100dp are ignored,
        // and returning to the origin gives 0, which clears the margin.
        if (diffHeight >= DeviceUtil.dp2px(EnvironmentSettings.getInstance().application, 100.0f)
            || diffHeight == 0) {
            layoutParams.bottomMargin = diffHeight
            view.layoutParams = layoutParams
        }
    }
}
