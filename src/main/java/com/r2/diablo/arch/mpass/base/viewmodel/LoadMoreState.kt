/*
 * Paging footer states; the values do not follow declaration order, e.g. ERROR is 4 while HAS_MORE
 * is 2.
 */
package com.r2.diablo.arch.mpass.base.viewmodel

import com.r2.diablo.arch.mpass.base.mvi.viewstate.IViewState

/**
 * @Description: 列表分页通用的 viewState
 **/
enum class LoadMoreState(val value: Int) : IViewState {
    HIDE(0),
    LOADING(1),
    ERROR(4),
    HAS_MORE(2),
    NO_MORE(3);
}
