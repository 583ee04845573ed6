package com.r2.diablo.arch.mpass.base.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.CallSuper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.r2.diablo.arch.component.msgbroker.MsgBrokerFacade
import com.r2.diablo.arch.componnent.gundamx.core.BaseActivity
import com.r2.diablo.arch.componnent.gundamx.core.BaseFragment
import com.r2.diablo.arch.componnent.gundamx.core.INotify
import com.r2.diablo.arch.mpass.base.R
import com.r2.diablo.arch.mpass.base.navi.PageRouterMapping
import com.r2.diablo.arch.mpass.base.stat.BizLogPage
import com.r2.diablo.arch.mpass.base.uikit.MGToolbar
import com.r2.diablo.sdk.tracker.TrackItem
import com.r2.diablo.sdk.tracker.TrackObservable
import com.r2.diablo.sdk.tracker.annotation.TrackSpmA
import com.r2.diablo.sdk.tracker.listener.fragment.FragmentLifecycleCallbacksCompact
import com.r2.diablo.sdk.tracker.listener.fragment.OnFragmentVisibleListener

@TrackSpmA("9game_sdk")
abstract class BizBaseFragment : BaseFragment(), BizLogPage, TrackObservable,
    FragmentLifecycleCallbacksCompact {
    var mOnFragmentVisibleListener: OnFragmentVisibleListener? = null
    var mRootView: View? = null
    var mToolbar: MGToolbar? = null

    abstract fun getResLayoutId(): Int
    abstract fun inflateView(inflater: LayoutInflater, rootView: View?)

    fun <T : View> `$`(viewId: Int): T? {
        return mRootView!!.findViewById(viewId)
    }

    fun <T : ViewModel> createActivityViewModel(clazz: Class<T>): T {
        return ViewModelProvider(requireActivity().viewModelStore, ViewModelProvider.NewInstanceFactory())
            .get(clazz)
    }

    fun <T : ViewModel> createFragmentViewModel(clazz: Class<T>): T {
        return ViewModelProvider(viewModelStore, ViewModelProvider.NewInstanceFactory())
            .get(clazz)
    }

    override fun getHostActivity(): Class<*> {
        return PageRouterMapping.KEY_HOST_ACTIVITY
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (mRootView == null) {
            if (getResLayoutId() == 0) {
                throw RuntimeException("The root layoutId is 0, please check you getResLayoutId method")
            }
            mRootView = View.inflate(context, getResLayoutId(), null)
            onInflateView(inflater, mRootView)
            inflateView(inflater, mRootView)
        }
        if (mRootView!!.tag == null) {
            mRootView!!.setTag(R.id.mg_tag_fragment, this)
        }
        return mRootView
    }

    fun onInflateView(inflater: LayoutInflater, rootView: View?) {
        mToolbar = rootView?.findViewById(R.id.toolbar)
        initToolbar(mToolbar)
    }

    @CallSuper
    open fun initToolbar(toolbar: MGToolbar?) {
        if (toolbar != null) {
            toolbar.setBackAction(object : View.OnClickListener {
                override fun onClick(v: View) {
                    onBackPressed()
                }
            })
        }
        if (toolbar != null) {
            toolbar.setCloseAction(object : View.OnClickListener {
                override fun onClick(v: View) {
                    activity?.finish()
                }
            })
        }
    }

    /**
     * onBackPressed回调函数，默认实现为弹出当前栈的Fragment，如果需要关闭当前Activity，请重写此方法
     */
    override fun onBackPressed(): Boolean {
        popFragment()
        return true
    }

    override fun getTrackItem(): TrackItem {
        return TrackItem("")
    }

    override fun onForeground() {
        super.onForeground()
        mOnFragmentVisibleListener?.onVisibleChanged(this, true)
    }

    override fun onBackground() {
        super.onBackground()
        mOnFragmentVisibleListener?.onVisibleChanged(this, false)
    }

    override fun onBindFragmentVisibleListener(listener: OnFragmentVisibleListener?) {
        mOnFragmentVisibleListener = listener
    }

    /**
     * 关闭当前的Fragment，从FragmentStack中移除
     */
    fun popFragment() {
        val activity = activity
        if (activity == null || activity.isFinishing) {
            return
        }
        if (activity is BaseActivity) {
            activity.popCurrentFragment()
        } else {
            activity.supportFragmentManager.popBackStackImmediate()
        }
    }

    fun registerNotification(notificationId: String?, notify: INotify?) {
        environment.registerNotification(notificationId, notify)
    }

    fun sendMessage(messageId: String?) {
        MsgBrokerFacade.sendMessage(messageId)
    }

    fun unregisterNotification(notificationId: String?, notify: INotify?) {
        environment.unregisterNotification(notificationId, notify)
    }

    fun sendMessage(messageId: String?, data: Bundle?) {
        MsgBrokerFacade.sendMessage(messageId, data)
    }
}
