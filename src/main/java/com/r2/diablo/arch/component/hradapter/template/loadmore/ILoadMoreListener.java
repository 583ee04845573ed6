/*
 * A callback for when more items should be loaded.
 */
package com.r2.diablo.arch.component.hradapter.template.loadmore;

public interface ILoadMoreListener {

    void onLoadMore();
}
