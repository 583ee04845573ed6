/*
 * Shows the pop inside a focusable, full-screen PopupWindow that wraps the container in a
 * FrameLayout. The window appears as a drop-down below an anchor view if one is given. Otherwise
 * it appears at the top-left of the Activity's decor view, or of viewRoot for other contexts. Any
 * close of the window, such as an outside touch, back or doDismiss, goes through its dismiss
 * listener into the base class's unregister-and-notify step. If showing throws, the window
 * reference is dropped and a dismiss without animation follows.
 */
package com.taobao.android.abilitykit.ability.pop.presenter

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import com.taobao.android.abilitykit.AKUIAbilityRuntimeContext
import com.taobao.android.abilitykit.ability.pop.model.AKPopParams

/**
 * 视图渲染

 */
class AKPopWindowPresenter<PARAMS : AKPopParams, CONTEXT : AKUIAbilityRuntimeContext>
: AKBasePopPresenter<PARAMS, CONTEXT>() {
    private var mPopupWindow: PopupWindow? = null
    override fun doDismiss() {
        mPopupWindow?.let { pop ->
            if (pop.isShowing) {
                pop.dismiss()
            } else {
                // A window that is not showing yet is dismissed later on the main thread, reading
                // mPopupWindow again when the post runs.
                Handler(Looper.getMainLooper()).post(object : Runnable {
                    override fun run() {
                        mPopupWindow?.dismiss()
                    }

                })
            }
        }
    }

    override fun doShow(
        container: View,
        viewRoot: View?,
        viewAttachTo: View?,
        listener: IAkPopDismissListener
    ) {
        mPopupWindow = PopupWindow(mContext)
        // Focusable so the window takes key input, and with outside touches enabled a tap outside
        // the window can close it.
        mPopupWindow!!.isFocusable = true
        mPopupWindow!!.isOutsideTouchable = true
        mPopupWindow!!.setBackgroundDrawable(null)
        mPopupWindow!!.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

        val params: ViewGroup.LayoutParams
        params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        mPopupWindow!!.width = ViewGroup.LayoutParams.MATCH_PARENT
        mPopupWindow!!.height = ViewGroup.LayoutParams.MATCH_PARENT

        val layout = FrameLayout(mContext)
        layout.addView(container, params)
        mPopupWindow!!.contentView = layout
        // Fires however the window closes and always passes null; the base listener then reports
        // the stored result data.
        mPopupWindow!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                listener.onDismiss(null)
            }

        })
        try {
            if (viewAttachTo != null) {
                mPopupWindow!!.showAsDropDown(viewAttachTo)
            } else {
                var view = viewRoot
                // For an Activity, its decor view replaces viewRoot as the parent to show over.
                if (mContext is Activity) {
                    (mContext as Activity). window?.decorView?.apply {
                        view = this
                    }
                }
                // NO_GRAVITY with zero offsets places the match-parent window at the top-left
                // corner of the parent's screen.
                mPopupWindow!!.showAtLocation(view, Gravity.NO_GRAVITY, 0,
                    0)

            }
        } catch (e: Exception) {
            // The failed window is dropped; dismiss(null, false) then clears the result and calls
            // doDismiss.
            mPopupWindow = null
            dismiss(null, false)
        }

    }

    companion object {
        private const val TAG = "AKPopMgr"
    }
}
