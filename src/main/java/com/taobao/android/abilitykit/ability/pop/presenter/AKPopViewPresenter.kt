/*
 * Shows the pop by adding its view on top of an Activity's content and intercepting the back key
 * while it is open. Releasing back dismisses the pop with animation. doDismiss detaches the view,
 * stops the key hook and then runs the base class's unregister-and-notify step.
 */
package com.taobao.android.abilitykit.ability.pop.presenter

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import com.taobao.android.abilitykit.AKUIAbilityRuntimeContext
import com.taobao.android.abilitykit.ability.pop.model.AKPopParams
import com.taobao.android.abilitykit.utils.KeyHooker

/**
 * 视图渲染

 */
class AKPopViewPresenter<PARAMS : AKPopParams, CONTEXT : AKUIAbilityRuntimeContext>
: AKBasePopPresenter<PARAMS, CONTEXT>() {

    var mHooker: KeyHooker? = null
    var mContainerView: View? = null

    override fun doDismiss() {
         mContainerView?.let {
            if (it.parent is ViewGroup) {
                (it.parent as ViewGroup).removeView(it)
            }
        }
        // Dismissal is reported here by calling doOnDismiss directly, not through the listener
        // passed to doShow.
        mHooker?.stop()
        doOnDismiss()
    }

    override fun doShow(
        container: View,
        viewRoot: View?,
        viewAttachTo: View?,
        listener: IAkPopDismissListener
    ) {
        (mContext as? Activity) ?. apply {
            // Reached only when the context is an Activity; otherwise no view is added and no
            // hooker is started.
            mContainerView = container
            addContentView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))

            mHooker = KeyHooker(window, object : KeyHooker.IKeyListener {
                override fun dispatchKeyEvent(event: KeyEvent): Boolean {
                    // Both the down and up back events are consumed so the Activity never sees
                    // them, but dismissal fires only on the up event, once per press.
                    if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                        if (event.action == KeyEvent.ACTION_UP) {
                            dismiss(null, true)
                        }
                        return true
                    } else {
                        return false
                    }
                }

            }).also { hooker -> hooker.startListening() }
        }

    }

}
