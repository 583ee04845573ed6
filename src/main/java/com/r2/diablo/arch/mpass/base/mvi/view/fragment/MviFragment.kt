/*
 * Base fragment wiring a page to its MviViewModel: when the view is inflated it runs the subclass
 * bindings, subscribes render to the ViewModel's states, hands its intent LiveData to the
 * ViewModel and posts an initial intent built from the bundle arguments. Intents flow out through
 * one shared LiveData, states come back through the ViewModel's LiveData, and render maps the four
 * base states onto an optional state layout whose retry re-sends the initial intent.
 */
package com.r2.diablo.arch.mpass.base.mvi.view.fragment

import android.view.LayoutInflater
import android.view.View

import androidx.annotation.CallSuper
import androidx.lifecycle.MutableLiveData

import com.r2.diablo.arch.component.uikit.stateview.AGStateLayout
import com.r2.diablo.arch.library.base.log.L
import com.r2.diablo.arch.mpass.base.R
import com.r2.diablo.arch.mpass.base.fragment.BizBaseFragment
import com.r2.diablo.arch.mpass.base.mvi.template.PageIntent
import com.r2.diablo.arch.mpass.base.mvi.template.ViewState
import com.r2.diablo.arch.mpass.base.mvi.view.IView
import com.r2.diablo.arch.mpass.base.mvi.viewmodel.MviViewModel

abstract class MviFragment<M : MviViewModel<PageIntent, ViewState>> : BizBaseFragment(), IView<PageIntent, ViewState> {

    lateinit var mViewModel: M

    private val _intents = MutableLiveData<PageIntent>()

    var mStateView: AGStateLayout? = null

    /**
     * 交互数据的绑定和事件处理
     */
    abstract fun binds()

    abstract fun requireViewModel(): M

    open fun bindViewModel() {
        mViewModel = requireViewModel()
        // Observed with the view lifecycle, so states stop reaching render once the view is
        // destroyed.
        mViewModel.states().observe(viewLifecycleOwner) {
            render(it)
        }
        mViewModel.processIntents(this, intents())
        // Unlike postIntent, postValue may be called from any thread; the value is delivered on
        // the main thread afterwards.
        _intents.postValue(initialIntent())
    }

    /**
     * 首个触发的Intent,也可以专门有个界面来装配Repo维护更多的Intents.
     * 页面View层监听对应的Intent进行页面初始化数据的装配工作
     */
    open fun initialIntent(): PageIntent {
        return PageIntent.InitialIntent(getBundleArguments())
    }

    override fun intents(): MutableLiveData<PageIntent> = _intents

    fun postIntent(intent: PageIntent) {
        _intents.value = intent
    }

    @CallSuper
    override fun inflateView(inflater: LayoutInflater, mRootView: View?) {
        binds() // MVI Binds流向
        bindViewModel()
        initStateView()
    }

    open fun initStateView() {
        // mg_state_view 需要布局文件添加
        mStateView = mRootView?.findViewById(R.id.mg_state_view)
        // Retry builds a fresh InitialIntent rather than calling initialIntent(), so an override
        // of it is not used here.
        mStateView?.setOnRetryListener {
            postIntent(PageIntent.InitialIntent(getBundleArguments()))
        }
    }

    @CallSuper
    override fun render(viewState: ViewState) {
        L.d("%s#ViewState:%s", this::class.simpleName, viewState::class.simpleName)
        when (viewState) {
            is ViewState.Loading -> {
                mStateView?.showLoadingState()
            }
            is ViewState.Error -> {
                mStateView?.showErrorState(0, viewState.message)
            }
            is ViewState.Empty -> {
                mStateView?.showEmptyState(viewState.message, viewState.message)
            }
            is ViewState.Content -> {
                mStateView?.showContentState()
            }
            else -> {
                // NA
            }
        }
    }

}
