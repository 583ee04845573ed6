/*
 * Drives paged loading for a list screen. Each initial, refresh or load-next intent fetches one
 * page through the subclass's getListData and appends its rows to the shared adapterList. Initial
 * and refresh intents first clear the list, reset mPagination, and post Loading and then BindList,
 * so the view binds to this same list object. Each success posts Content or Empty, then HasMore or
 * NoMore from the returned page info. A failure posts a full Error when the list is empty and a
 * LoadMoreError otherwise, and any other intent posts Idle.
 */
package com.r2.diablo.arch.mpass.base.mvi.template

import androidx.annotation.CallSuper

import com.r2.diablo.arch.component.hradapter.model.AdapterList
import com.r2.diablo.arch.mpass.base.model.PageData
import com.r2.diablo.arch.mpass.base.model.Pagination
import com.r2.diablo.arch.mpass.base.mvi.viewmodel.MviViewModel
import com.r2.diablo.arch.mpass.base.net.DataException
import com.r2.diablo.arch.mpass.base.net.RemoteResult

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect

abstract class MviListViewModel<D> : MviViewModel<PageIntent, ViewState>() {

    val adapterList = AdapterList<D>()

    /**
     * Carries page state between calls: it is reset on refresh, replaced by each successful page's
     * info, and passed to getListData.
     */
    val mPagination = Pagination()

    @CallSuper
    override suspend fun action(intent: PageIntent) {
        if (intent is PageIntent.InitialIntent || intent is PageIntent.RefreshIntent) {
            adapterList.clear()
            //page reset
            mPagination.resetPage()
            //viewState state
            postViewState(ViewState.Loading)
            //viewState data
            postViewState(ViewState.BindList(adapterList))
        } else if (intent is PageIntent.LoadNext) {
            //viewState state
            postViewState(ViewState.LoadingMore)
        }
        if (intent is PageIntent.InitialIntent ||
            intent is PageIntent.RefreshIntent ||
            intent is PageIntent.LoadNext
        ) {
            getListData(mPagination).collect {
                if (it is RemoteResult.Success) {
                    it.value?.list?.also {
                        adapterList.addAll(it)
                    }
                    if (adapterList.isEmpty()) {
                        postViewState(ViewState.Empty("还没有数据哦"))
                    } else {
                        postViewState(ViewState.Content)
                    }
                    it.value?.page?.also {
                        mPagination.pageInfo = it
                        // A nextPage of 0 or below means there is no further page; for example,
                        // nextPage 3 posts HasMore and 0 posts NoMore.
                        if (it.nextPage > 0) {
                            //viewState state
                            postViewState(ViewState.HasMore)
                        } else {
                            //viewState state
                            postViewState(ViewState.NoMore)
                        }
                    }
                }
                if (it is RemoteResult.Failure) {
                    val throwable = it.throwable
                    if (adapterList.isEmpty()) {
                        // A DataException's errorMsg is preferred over the generic message for the
                        // full-screen error.
                        if (throwable is DataException) {
                            postViewState(ViewState.Error(throwable.errorMsg))
                        } else {
                            postViewState(ViewState.Error(throwable.message))
                        }
                    } else {
                        // Rows are already shown here, so the error goes to the load-more footer
                        // and the list stays as it is.
                        postViewState(ViewState.LoadMoreError(throwable.message))
                    }
                }
            }
        } else {
            postViewState(ViewState.Idle)
        }
    }

    /**
     * 获取数据 PageData
     */
    abstract fun getListData(pagination: Pagination): Flow<RemoteResult<PageData<D>>>

}
