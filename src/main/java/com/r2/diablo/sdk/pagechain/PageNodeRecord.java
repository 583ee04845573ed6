/*
 * Holds one node's record: the node, its referrer, the page before that, and a visibility flag
 * that starts true and is the only mutable field.
 */
package com.r2.diablo.sdk.pagechain;

/**
 * 页面关系记录对象
 */
public class PageNodeRecord {
    /*一个PageNode 就是一个 抽象出来的 页面节点*/
    public final PageNode cnt;
    /*来源页面节点*/
    public final PageNode url;
    // 上一个页面，有可能为空
    public final PageNode pre;
    // 记录当前的页面是否是可见页
    public boolean visibility;


    public PageNodeRecord(PageNode pageNode, PageNode referrerPage, PageNode previousPage) {
        this.cnt = pageNode;
        this.url = referrerPage;
        this.pre = previousPage;
        this.visibility = true;
    }

}
