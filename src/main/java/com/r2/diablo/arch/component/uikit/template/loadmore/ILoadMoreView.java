/*
 * Footer status callbacks for a load-more list: loading, hidden, no more items, failure with tips,
 * or more available.
 */
package com.r2.diablo.arch.component.uikit.template.loadmore;

public interface ILoadMoreView {

    void showLoadingMoreStatus();

    /**
     * 隐藏加载更多的状态，显示默认底部
     */
    void hideLoadMoreStatus();

    /**
     * 显示无更多的状态
     */
    void showNoMoreStatus();

    /**
     * 显示加载更多失败的状态
     */
    void showLoadMoreErrorStatus(String tips);

    /**
     * 显示可加载更多的状态
     */
    void showHasMoreStatus();

}
