/*
 * Contract through which a ViewModel subscribes to a view's intents for a lifecycle owner and
 * publishes view states.
 */
package com.r2.diablo.arch.mpass.base.mvi.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData

import com.r2.diablo.arch.mpass.base.mvi.intent.IIntent
import com.r2.diablo.arch.mpass.base.mvi.viewstate.IViewState

/**
 * 将数据层注入到界面中去
 */
interface IViewModel<I : IIntent, VS : IViewState> {
    fun processIntents(owner: LifecycleOwner, intents: MutableLiveData<I>)
    fun states(): MutableLiveData<VS>
}
