/*
 * Holds a page's name, an id taken from an anchor object, and optional metadata (an extra string
 * map, a manual SPM A value, an untraceable flag); name and id decide equality, so nodes act as
 * keys of the page-chain map.
 */
package com.r2.diablo.sdk.pagechain;

import android.text.TextUtils;

import java.util.Map;

/**
 * 页面节点信息记录对象
 */
public class PageNode {

    /* PageNode 的ID*/
    private final String pageId;

    /* PageNode的额外信息属性*/
    private Map<String, String> extra;

    /* PageNode的业务名*/
    private String pageName;

    /* 页面的SPMA*/
    private String manualSpmA = "";

    private boolean isUnTraceablePageNode = false;

    /**
     * @param obj      用来创建PageId
     * @param pageName 记录时的页面名称
     */
    public PageNode(Object obj, String pageName) {
        // A null or empty name is stored as an empty string, and there is no setter, so pageName
        // is never null.
        if (!TextUtils.isEmpty(pageName))
            this.pageName = pageName;
        else
            this.pageName = "";
        // The id joins the anchor's simple class name and hashCode, e.g. a plain Object with hash
        // 42 gives Object_42; two nodes built from the same object and name are equal.
        pageId = obj.getClass().getSimpleName() + "_" + obj.hashCode();

    }

    /**
     * Hashes the same two fields equals compares; extra, manualSpmA and the untraceable flag take
     * no part, so changing them does not move a node within a map.
     */
    @Override
    public int hashCode() {
        int result = pageName != null ? pageName.hashCode() : 0;
        result = 31 * result + (pageId != null ? pageId.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PageNode pageNode = (PageNode) o;

        if (pageName != null ? !pageName.equals(pageNode.pageName) : pageNode.pageName != null)
            return false;
        return pageId != null ? pageId.equals(pageNode.pageId) : pageNode.pageId == null;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    public String getManualSpmA() {
        return manualSpmA;
    }

    public void setManualSpmA(String manualSpmA) {
        this.manualSpmA = manualSpmA;
    }

    public String getPageName() {
        return pageName;
    }

    public String getPageId() {
        return pageId;
    }

    public boolean isUnTraceablePageNode() {
        return isUnTraceablePageNode;
    }

    public void setUnTraceablePageNode(boolean unTraceablePageNode) {
        isUnTraceablePageNode = unTraceablePageNode;
    }
}
