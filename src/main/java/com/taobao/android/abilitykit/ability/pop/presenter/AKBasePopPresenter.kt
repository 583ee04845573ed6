/*
 * Shared show and dismiss flow for pop-ups, built on a registry of showing presenters keyed by pop
 * id. Each Activity window has its own registry, stored as a tag on its decor view, and any other
 * context uses one global registry. show registers this presenter and replaces any pop already
 * showing under the same id. It then builds the view through the container and render and hands it
 * to the subclass's doShow. Dismissal either plays the container's exit animation, whose end
 * callback calls doDismiss, or calls doDismiss directly. Subclasses then call doOnDismiss to
 * unregister the pop and notify the listener with the stored result.
 */
package com.taobao.android.abilitykit.ability.pop.presenter

import android.app.Activity
import android.content.Context
import android.view.View
import com.alibaba.fastjson.JSONObject
import com.taobao.android.abilitykit.AKAbilityRuntimeContext
import com.taobao.android.abilitykit.AKUIAbilityRuntimeContext
import com.taobao.android.abilitykit.R
import com.taobao.android.abilitykit.ability.pop.model.AKPopParams
import com.taobao.android.abilitykit.ability.pop.render.AKPopContainer
import com.taobao.android.abilitykit.ability.pop.render.IAKPopContainer
import com.taobao.android.abilitykit.ability.pop.render.IAKPopRender

/**
 * 视图渲染

 */
abstract class AKBasePopPresenter<PARAMS : AKPopParams, CONTEXT : AKUIAbilityRuntimeContext>
: IAKPopPresenter<PARAMS, CONTEXT>, IAKPopContainer.Callback {

    // 按 Activity 窗口记录已显示的弹窗，无 Activity 时使用全局实例
    class PopManager {
        /**
         * Maps each pop id to the presenter showing under it; lastPopId is the most recently shown
         * id and is used when callers pass no id.
         */
        var popMap = mutableMapOf<String, AKBasePopPresenter<*, *>>()
        @JvmField
        var lastPopId: String? = null
    }
    companion object {
        private var gPopMgr = PopManager()

        private fun getPopMgr(ctx: Context?): PopManager {
            var ret = gPopMgr
            val key = R.id.pop_mgr
            // Only an Activity with a decor view gets its own registry; a null context or any
            // other context falls back to gPopMgr.
            if (ctx is Activity && ctx.window != null && ctx.window.decorView != null) {
                var tagRet = ctx.window.decorView.getTag(key)
                if (tagRet is PopManager) {
                    ret = tagRet
                } else {
                    ret = PopManager()
                    // Stored on the decor view so that later lookups from the same Activity return
                    // this same registry.
                    ctx.window.decorView.setTag(key, ret)
                }
            }
            return ret
        }

        @JvmStatic
        fun getPopPresenter(ctx: Context?, popId: String?): AKBasePopPresenter<*, *>? {
            val mgr = getPopMgr(ctx)
            // A null popId means the last shown pop; lastPopId is never cleared, so once that pop
            // is dismissed this returns null.
            return mgr.popMap[popId ?: mgr.lastPopId]
        }

        @JvmStatic
        fun dismissById(akContext: AKAbilityRuntimeContext, pPopId: String?, data: JSONObject?):Boolean {
            val mgr = getPopMgr(akContext.context)
            // The entry is removed before dismissing, and the method returns false when no pop is
            // registered under the resolved id.
            val presenter = mgr.popMap.remove(pPopId ?: mgr.lastPopId)
            return if (presenter != null) {
                presenter.dismiss(data, true)
                true
            } else {
                false
            }
        }
    }

    var mContext: Context? = null
    private var mAkContext: CONTEXT? = null
    private var mRender: IAKPopRender<PARAMS, CONTEXT>? = null
    private var mContainer: IAKPopContainer<PARAMS, CONTEXT>? = null
    private var mResultData: JSONObject? = null
    private var mListener: IAkPopDismissListener? = null
    private var mPopId: String? = null

    override fun show(
        akContext: CONTEXT,
        params: PARAMS,
        viewAttachTo: View?,
        bottomMargin: Int
    ) {
        mPopId = params.popId
        mAkContext = akContext
        // Without a Context nothing is registered or shown, although the id and runtime context
        // are already stored.
        mContext = akContext.context ?: return
        val mgr = getPopMgr(mContext!!)
        // An earlier pop with the same id is closed without animation. Its entry is removed first,
        // so its own doOnDismiss leaves the new entry in place.
        val pre = mgr.popMap.remove(params.popId)
        pre?.dismiss(null, false)
        mgr.popMap[params.popId] = this
        mgr.lastPopId = params.popId

        // A container injected through setContainer is kept; otherwise a default AKPopContainer is
        // created.
        if (mContainer == null) {
            mContainer = AKPopContainer(mContext!!)
        }
        // mRender must already be set through setRender, or the non-null assertion throws here.
        val container: View = mContainer!!.onCreateView(akContext, params,
            viewAttachTo, object : IAKPopContainer.Callback {
                override fun onDismissAnimationEnd() {
                    // 先pop-container结束动画，然后才dismiss popwindow
                    doDismiss()
                }
            }, mRender!!)

        doShow(container, akContext.view, viewAttachTo, object : IAkPopDismissListener {
            override fun onDismiss(data: JSONObject?) {
                doOnDismiss()
            }
        })
    }


    fun doOnDismiss() {
        // Removes the entry only if it still points to this presenter, so a newer pop that reuses
        // the id stays registered.
        if (mPopId != null && getPopMgr(mAkContext?.context).popMap[mPopId!!] === this) {
            getPopMgr(mAkContext?.context).popMap.remove(mPopId!!)
        }
        if (mListener != null) {
            // The listener receives the data given to dismiss, or null when the pop closed without
            // dismiss being called.
            mListener!!.onDismiss(mResultData)
        }
    }

    override fun setOnDismissListener(listener: IAkPopDismissListener?) {
        mListener = listener
    }

    override fun changeSize(widthRate: Float, heightRate: Float) {
        mContainer?.changeSize(widthRate, heightRate)
    }

    override fun dismiss(data: JSONObject?, withAnimation: Boolean) {
        mResultData = data
        if (withAnimation) {
            // Relies on show having created the container; when the animation ends, the
            // container's callback calls doDismiss.
            mContainer!!.doDismissAnimation()
        } else {
            doDismiss()
        }
    }

    abstract fun doShow(
        container: View, viewRoot: View?, viewAttachTo: View?
        , listener: IAkPopDismissListener)

    abstract fun doDismiss()

    fun setRender(render: IAKPopRender<PARAMS, CONTEXT>) {
        mRender = render
    }

    fun setContainer(container: IAKPopContainer<PARAMS, CONTEXT>?) {
        mContainer = container
    }

    override fun onDismissAnimationEnd() {
        doDismiss()
    }

}
