/*
 * Lists the states a page view can take: whole-page states, a bound adapter list, and load-more
 * footer states. States without data are singleton objects, and states that carry data are data
 * classes.
 */
package com.r2.diablo.arch.mpass.base.mvi.template

import com.r2.diablo.arch.component.hradapter.model.AdapterList
import com.r2.diablo.arch.mpass.base.mvi.viewstate.IViewState

open class ViewState : IViewState {

    object Idle : ViewState()
    
    object Loading : ViewState()
    
    object Content : ViewState()

    data class BindList<D>(val adapterList: AdapterList<D>): ViewState()

    data class Error(val message: String? = null): ViewState()
    
    data class Empty(val message: String? = null): ViewState()
    
    object HasMore: ViewState()
    
    object NoMore: ViewState()
    
    object LoadingMore: ViewState()
    
    data class LoadMoreError(val message: String? = null): ViewState()

}
