/*
 * Adds a red, draggable label showing the current MTOP environment alias over an activity's
 * content frame. Tapping it without dragging opens the developer settings page. A touch listener
 * records the press position and starting margins, moves the label by changing its margins, and
 * tells taps from drags. In a FragmentActivity, a back-stack listener re-adds the label so it
 * stays above newly added fragments.
 */
package com.r2.diablo.arch.mpass.settings

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.r2.diablo.arch.component.navigation.Navigation
import com.r2.diablo.arch.library.base.util.DeviceUtil
import com.r2.diablo.arch.mpass.settings.host.NGHost

/**
 * 在页面上添加一个可拖动的调试按钮，显示当前环境，点击打开开发者设置页。
 */
class DevelopersTool{

    @SuppressLint("ClickableViewAccessibility")
    fun attachToActivity(activity: Activity){
        val contentView = activity.window.decorView.findViewById<View>(Window.ID_ANDROID_CONTENT)
        // The label is added only when the content view is a FrameLayout; otherwise the cast gives
        // null and nothing is attached.
        val contentFragmentLayout = contentView as? FrameLayout

        val frameTip = TextView(activity).apply {
            text = NGHost.MTOP_SERVICE.env.alias
            gravity = Gravity.CENTER
            setBackgroundColor(Color.RED)
            setPadding(20,30,20,30)
        }

        val textParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        // The label starts at the left edge, three quarters of the way down the screen, so a 1920
        // px screen gives a top margin of 1440.
        textParams.topMargin = (DeviceUtil.getScreenHeight() * 0.75).toInt()
        textParams.leftMargin = 0

        frameTip.layoutParams = textParams
        frameTip.isClickable = true

        // 给view设置可移动
        frameTip.setOnTouchListener(object : View.OnTouchListener{

            // These hold the raw press coordinates and the margins at press time, and each move is
            // measured from them rather than from the previous move event.
            var lastX: Int = 0
            var lastY: Int = 0
            var paramX = 0
            var paramY = 0
            var isDrag :Boolean =false
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when(event.action){
                    MotionEvent.ACTION_DOWN -> {
                        isDrag = false
                        lastX = event.rawX.toInt()
                        lastY = event.rawY.toInt()
                        paramX = textParams.leftMargin
                        paramY = textParams.topMargin
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val dx = event.rawX.toInt() - lastX
                        val dy = event.rawY.toInt() - lastY

                        // Movement of 10 px or less on both axes counts as jitter, so a tap still
                        // opens the settings page.
                        if(Math.abs(dx) > 10 || Math.abs(dy) > 10){
                            isDrag = true

                            // Pressed at margins 0,1440 and moved by 50,-200, the label gets
                            // margins 50,1240.
                            textParams.leftMargin = paramX + dx
                            textParams.topMargin = paramY + dy
                            frameTip.layoutParams = textParams
                        }

                    }

                    MotionEvent.ACTION_CANCEL -> {
                        isDrag = false
                    }

                    MotionEvent.ACTION_UP -> {
                        if (isDrag){
                            isDrag = false
                        } else {
                            val pageType = Navigation.PageType("Dev", "Dev", DevSettingFragment::class.java.name)
                            Navigation.jumpTo(pageType)
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false
            }
        })
        contentFragmentLayout?.addView(frameTip)
        if (activity is FragmentActivity) {
            val attachedFragmentManager = activity.supportFragmentManager
            attachedFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener{
                override fun onBackStackChanged() {
                    val count = attachedFragmentManager.backStackEntryCount
                    // Runs whenever the back stack has at least one entry, whether the change was
                    // a push or a pop.
                    if (count >= 1) {
                        // 重新添加，使按钮保持在最上层
                        val parent = frameTip.parent as ViewGroup
                        parent.removeView(frameTip)
                        parent.addView(frameTip)
                    }

                }
            })
        }
    }
}
