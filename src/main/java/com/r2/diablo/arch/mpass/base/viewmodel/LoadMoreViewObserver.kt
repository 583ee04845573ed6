/*
 * Observer that mirrors a paging state onto a LoadMoreView: each LoadMoreState in the pair's first
 * half maps to one show or hide call on the view, and the Result in the second half is not read.
 */
package com.r2.diablo.arch.mpass.base.viewmodel

import androidx.lifecycle.Observer

import com.r2.diablo.arch.component.hradapter.template.loadmore.LoadMoreView

/**
 * @Description: 监听分页控件状态的 observer
 **/
class LoadMoreViewObserver(private val mLoadMoreView: LoadMoreView) : Observer<Pair<LoadMoreState, Result?>> {
    override fun onChanged(it: Pair<LoadMoreState, Result?>) {
        it.first.let {
            when (it) {
                LoadMoreState.HIDE -> mLoadMoreView.hideLoadMoreStatus()
                LoadMoreState.LOADING -> mLoadMoreView.showLoadingMoreStatus()
                LoadMoreState.ERROR -> mLoadMoreView.showLoadMoreErrorStatus()
                LoadMoreState.HAS_MORE -> mLoadMoreView.showHasMoreStatus()
                LoadMoreState.NO_MORE -> mLoadMoreView.showNoMoreStatus()
                else -> {
                }
            }

        }
    }
}
