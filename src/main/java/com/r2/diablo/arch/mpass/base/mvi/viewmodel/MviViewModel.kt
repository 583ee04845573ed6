/*
 * Abstract MVI ViewModel: every observed intent launches action in viewModelScope, and subclasses
 * publish results through postViewState to the states LiveData.
 */
package com.r2.diablo.arch.mpass.base.mvi.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.r2.diablo.arch.mpass.base.mvi.intent.IIntent
import com.r2.diablo.arch.mpass.base.mvi.viewstate.IViewState

import kotlinx.coroutines.launch

abstract class MviViewModel<I : IIntent, S : IViewState> : ViewModel(), IViewModel<I, S> {

    private val _states = MutableLiveData<S>()

    fun postViewState(viewState: S) {
        // Direct set, so call it on the main thread.
        _states.value = viewState
    }

    /**
     * 观察界面Intent,触发对应的Action请求数据
     */
    override fun processIntents(owner: LifecycleOwner, intents: MutableLiveData<I>) {
        intents.observe(owner) { intent ->
            viewModelScope.launch {
                action(intent)
            }
        }
    }

    /**
     * 响应Intent进行数据请求相关的操作
     *
     * @param intent View层的事件Intent
     */
    abstract suspend fun action(intent: I)

    override fun states(): MutableLiveData<S> = _states
}
