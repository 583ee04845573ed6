/*
 * MVI view contract: draw each received state and expose the LiveData carrying outgoing intents.
 */
package com.r2.diablo.arch.mpass.base.mvi.view

import androidx.lifecycle.MutableLiveData

import com.r2.diablo.arch.mpass.base.mvi.intent.IIntent
import com.r2.diablo.arch.mpass.base.mvi.viewstate.IViewState

interface IView<I : IIntent, S : IViewState> {
    fun render(viewState: S)
    fun intents(): MutableLiveData<I>
}
