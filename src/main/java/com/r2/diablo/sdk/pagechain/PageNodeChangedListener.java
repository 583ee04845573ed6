/*
 * Single-method callback interface that receives the current page node.
 */
package com.r2.diablo.sdk.pagechain;

/**
 * 页面路径发生变化回调
 *
 */
public interface PageNodeChangedListener {
    void pathChanged(PageNode currentPageNode);
}
