/*
 * Four generic page states for a content screen, each with a fixed integer value.
 */
package com.r2.diablo.arch.mpass.base.viewmodel

import com.r2.diablo.arch.mpass.base.mvi.viewstate.IViewState

/**
 * 通用的ViewState
 */
enum class ContentState(val value: Int) : IViewState {
    CONTENT(0),
    LOADING(1),
    ERROR(2),
    EMPTY(3);

}
