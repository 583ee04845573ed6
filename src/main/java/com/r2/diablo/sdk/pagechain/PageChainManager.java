/*
 * Keeps one process-wide map from each page node to a record of its referrer, the page before that
 * and its visibility, and tracks which node is in front. appearPageNode links a newly seen node
 * either to the current front node or to a synthetic node named by the B part of a four-part spm,
 * then makes it current. disappearPageNode only hides a record. getPreviousPage follows referrer
 * links, which buildChain walks recursively for debug output. Records stay until removePageNode is
 * called.
 */
package com.r2.diablo.sdk.pagechain;

import android.text.TextUtils;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Page调用链关系维护类
 *
 */
public class PageChainManager {
    /**
     * When true, appear and disappear events are logged under TAG and the whole chain is printed
     * after each appearance.
     */
    private boolean DEBUG = false;

    private final String TAG = "MetaLog";

    // PageNode与其记录对象的map
    private final Map<PageNode, PageNodeRecord> nodeRecordMap;
    private final CopyOnWriteArrayList<PageNodeChangedListener> pathChangedListeners;

    /**
     * Set by appearPageNode and injectUntraceablePageNode; disappear and remove leave it alone, so
     * it can point at a hidden or removed node.
     */
    private PageNode currentPageNode;


    private PageChainManager() {
        this.nodeRecordMap = new ConcurrentHashMap<>();
        this.pathChangedListeners = new CopyOnWriteArrayList<>();
    }

    /**
     * The JVM initializes this holder on first use of getInstance, so the single instance is
     * created lazily and once.
     */
    public static final class Loader {
        private static final PageChainManager INSTANCE = new PageChainManager();

        private Loader() {
        }
    }

    public static PageChainManager getInstance() {
        return Loader.INSTANCE;
    }


    /**
     * Writes the referrer chain before the node's name; e.g. if C's referrer is B and B's is A,
     * and A has no record, the result is A->B->C.
     */
    private void buildChain(PageNode pm, StringBuilder builder) {
        PageNode lastPm = getPreviousPage(pm);
        if (lastPm != null) {
            buildChain(lastPm, builder);
            builder.append("->");
            builder.append(pm.getPageName());
        } else {
            builder.append(pm.getPageName());
        }
    }

    private boolean isValidPageNode(PageNode pageNode) {
        return pageNode != null && !TextUtils.isEmpty(pageNode.getPageName());
    }

    /**
     * Accepts only strings that split on dots into exactly four parts with a non-empty second
     * part; a.b.c.d passes, a..c.d fails, and a.b.. fails because split drops trailing empty
     * parts.
     */
    private boolean isValidSpm(String spm) {
        if (TextUtils.isEmpty(spm))
            return false;
        String[] spmSplit = spm.split("\\.");
        if (spmSplit == null || spmSplit.length != 4)
            return false;
        return !TextUtils.isEmpty(spmSplit[1]);
    }

    private String getSpmB(String spm) {
        String[] spmSplit = spm.split("\\.");
        return spmSplit[1];
    }

    public void appearPageNode(PageNode pageNode) {
        appearPageNode(pageNode, null);
    }

    public void appearPageNode(PageNode pageNode, String spmAB) {
        if (!isValidPageNode(pageNode)) {
            if (DEBUG)
                Log.e(TAG, "PageChianManager Drop page appear event : pageNode is NOT VALID");
            return;
        }
        if (DEBUG) Log.i(TAG, "PageChianManager appearPageNode " + pageNode.getPageName());
        // 如果传入了 spmAB，标记为不可追溯
        if (!TextUtils.isEmpty(spmAB))
            pageNode.setUnTraceablePageNode(true);
        // For a node already recorded, a valid spm replaces its record with one whose referrer is
        // a fresh node named by the spm's B part; either way the node is marked visible and
        // becomes current.
        if (this.nodeRecordMap.containsKey(pageNode)) {
            PageNodeRecord record = this.nodeRecordMap.get(pageNode);
            if (isValidSpm(spmAB)) {
                pageNode.setUnTraceablePageNode(true);
                String spmBPage = getSpmB(spmAB);
                PageNode iPage = new PageNode(new Object(), spmBPage);
                nodeRecordMap.put(pageNode, new PageNodeRecord(pageNode, iPage, null));
            }
            if (record != null)
                record.visibility = true;

            // 当前可见页是该已经存在PageNode
            currentPageNode = pageNode;
        } else {
            // 判断是否有 spmAB 数据
            if (isValidSpm(spmAB)) {
                pageNode.setUnTraceablePageNode(true);
                String spmBPage = getSpmB(spmAB);
                PageNode iPage = new PageNode(new Object(), spmBPage);
                nodeRecordMap.put(pageNode, new PageNodeRecord(pageNode, iPage, null));
            } else {
                // Without a valid spm the referrer is the current front node and the previous page
                // is that node's own referrer; both are null for the first page shown.
                PageNode prePage = getPreviousPage(currentPageNode);
                nodeRecordMap.put(pageNode, new PageNodeRecord(pageNode, currentPageNode, prePage));
            }
            currentPageNode = pageNode;
        }
        if (DEBUG) printCurrentChain(this.currentPageNode);
    }


    /**
     * 获取指定页面的refrrerPage页面对象，有可能获取不到
     */
    public PageNode getPreviousPage(PageNode pageNode) {
        // Returns the record's referrer (url), not its pre field; null for null input or an
        // unrecorded node.
        if (pageNode == null)
            return null;
        PageNodeRecord record = this.nodeRecordMap.get(pageNode);
        if (record != null) {
            return record.url;
        }
        return null;
    }

    public void disappearPageNode(PageNode pageNode) {
        if (!isValidPageNode(pageNode)) {
            if (DEBUG)
                Log.e(TAG, "PageChianManager disappearPageNode Failed, pageNode is valid");
            return;
        }
        if (DEBUG)
            Log.i(TAG, "PageChianManager disappearPageNode " + pageNode.getPageName());

        // The record and currentPageNode stay, so isCurrentPageDisappear reports true if this was
        // the front node.
        PageNodeRecord record = this.nodeRecordMap.get(pageNode);
        if (record != null) {
            record.visibility = false;
        }
    }

    /**
     * 移除指定PageNode
     */
    public void removePageNode(PageNode pageNode) {
        // Leaves currentPageNode and any records that name this node as referrer untouched.
        if (isValidPageNode(pageNode))
            this.nodeRecordMap.remove(pageNode);
    }

    /**
     * 获取PageNode的记录对象
     */
    public PageNodeRecord getPageNodeRecord(PageNode pageNode) {
        // A null argument throws NullPointerException, since ConcurrentHashMap rejects null keys.
        return this.nodeRecordMap.get(pageNode);
    }

    /**
     * 获取当前最前面的页面节点对象
     */
    public PageNode getCurrentPageNode() {
        return currentPageNode;
    }

    /**
     * @return 当前可见的页面是否已经被判定为消失
     */
    public boolean isCurrentPageDisappear() {
        if (currentPageNode != null) {
            PageNodeRecord record = nodeRecordMap.get(currentPageNode);
            // 如果当前可见页面已经被判定为消失
            if (record != null && !record.visibility) {
                return true;
            }
        }
        return false;
    }

    private void printCurrentChain(PageNode mixPageNode) {
        if (mixPageNode == null)
            return;
        StringBuilder stringBuilder = new StringBuilder();
        buildChain(mixPageNode, stringBuilder);
        Log.i(TAG, "Current_PageChain=" + stringBuilder.toString());
    }

    /**
     * The node gets a fresh anchor object and is not recorded until passed to appearPageNode.
     */
    public PageNode getTmpNodePage(String pageName) {
        return new PageNode(new Object(), pageName);
    }

    /**
     * @param imPageNode 注入为不可追溯且不可见的当前页面
     */
    public void injectUntraceablePageNode(PageNode imPageNode) {
        if (imPageNode == null)
            return;
        imPageNode.setUnTraceablePageNode(true);
        // No referrer and visibility false, so it starts a new chain and isCurrentPageDisappear
        // returns true until the node appears.
        PageNodeRecord record = new PageNodeRecord(imPageNode, null, null);
        record.visibility = false;
        nodeRecordMap.put(imPageNode, record);
        currentPageNode = imPageNode;
    }
    /**
     * 根据名称查询pageNode
     */
    public PageNode findPageNode(String pageName) {
        // ConcurrentHashMap iteration order is unspecified, so when several nodes share a name any
        // one of them may be returned.
        for (PageNode pageNode : this.nodeRecordMap.keySet()) {
            if (TextUtils.equals(pageNode.getPageName(), pageName)) {
                return pageNode;
            }
        }
        return null;
    }


}
