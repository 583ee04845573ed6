/*
 * Turns automatic tracker events into BizLog records. reportTrackEvent dispatches on the event
 * type (show, click, hide or exit) to a handler. Each handler picks a log action and event kind
 * from the event's source, page or item, commits the event's item data and marks the record with
 * auto_track. Page records are written only when isPageEventForRule331 holds and the name does not
 * end in Fragment or Activity.
 */
package com.r2.diablo.atlog;

import android.text.TextUtils;

import com.r2.diablo.sdk.tracker.TrackEvent;
import com.r2.diablo.sdk.tracker.TrackItem;
import com.r2.diablo.sdk.tracker.TrackReporter;

/**
 * Tracker 与 BizLog 之间的数据桥梁
 */

public class BizTrackerHandler implements TrackReporter {

    // 点击转换成 BizLog 的逻辑
    // TrackEvent.eventCode 存储的 item 的名字
    private void handleClickEvent(TrackEvent event) {
        // Clicks are logged the same way whatever the source, with eventCode as the item name.
        TrackItem itemData = event.getItemData();
        BizLogBuilder.make("click")
                .eventOfItemClick()
                .setItemArgs(event.eventCode, "", "")
                .put("auto_track", true)
                .commit(itemData);
    }

    // 离开 page 统计逻辑
    // TrackEvent.eventCode 对于 page 存储的 page 的名字
    private void handleExitEvent(TrackEvent event) {
        // Only page exits are logged; exits from any other source are dropped.
        switch (event.eventFrom) {
            // page
            case "page":
                // For example, HomeFragment is skipped, while home with isPageEventForRule331 true
                // yields page_exit with its duration.
                if (event.isPageEventForRule331() && !isAutoPatchEvent(event.eventCode))
                    BizLogBuilder.make("page_exit")
                            .eventOfPageView()
                            .put("page", event.eventCode)
                            .setArgs("duration", event.getDuration())
                            .put("auto_track", true)
                            .commit(event.getItemData());
                break;
        }
    }

    // 统计 page_time，show_time 逻辑
    // TrackEvent.eventCode 对于 page 存储的 page 的名字，对于 item 存储 item 的名字
    private void handleHideEvent(TrackEvent event) {
        TrackItem itemData = event.getItemData();
        switch (event.eventFrom) {
            // page
            case "page":
                if (event.isPageEventForRule331() && !isAutoPatchEvent(event.eventCode))
                    BizLogBuilder.make("page_time")
                            .eventOfPageView()
                            .put("set_page", event.eventCode)
                            .put("page", event.eventCode)
                            .setArgs("duration", event.getDuration())
                            .put("auto_track", true)
                            .commit(itemData);
                break;
            case "item":
                // An item without set_page gets its host name first. This also changes the
                // tracker's own item data.
                if (TextUtils.isEmpty(itemData.get("set_page")))
                    itemData.put("set_page", itemData.getHostName());
                BizLogBuilder.make("show_time")
                        .eventOfItemExpro()
                        .put("set_page", itemData.get("set_page"))
                        .setArgs("duration", event.getDuration())
                        .put("auto_track", true)
                        .commit(itemData);
                break;
        }
    }

    // page 开始与曝光上报逻辑
    // TrackEvent.eventCode 对于 page 存储的 page 的名字，对于 item 存储 item 的名字
    private void handleShowEvent(TrackEvent event) {
        switch (event.eventFrom) {
            // page
            case "page":
                if (event.isPageEventForRule331() && !isAutoPatchEvent(event.eventCode))
                    BizLogBuilder.make("page_start")
                            .eventOfPageView()
                            .put("page", event.eventCode)
                            .put("auto_track", true)
                            .commit(event.getItemData());
                break;
            // Any source other than page, item included, is logged as an exposure named by
            // eventCode.
            default: {
                BizLogBuilder.make("show")
                        .eventOfItemExpro()
                        .setItemArgs(event.eventCode, "", "")
                        .put("auto_track", true)
                        .commit(event.getItemData());
            }
        }
    }

    /**
     * Names ending in Fragment or Activity are treated as automatic page events and suppressed.
     * Empty or null names are not.
     */
    private boolean isAutoPatchEvent(final String eventCode) {
        if (TextUtils.isEmpty(eventCode)) return false;
        if (eventCode.endsWith("Fragment")) return true;
        if (eventCode.endsWith("Activity")) return true;
        return false;
    }

    /**
     * Tracker 的回调事件
     *
     * @param event 统计基本信息
     */
    @Override
    public void reportTrackEvent(TrackEvent event) {
        // Other event types are ignored. A null type makes the string switch throw
        // NullPointerException.
        switch (event.eventType) {
            case "show":
                handleShowEvent(event);
                break;
            case "click":
                handleClickEvent(event);
                break;
            case "hide":
                handleHideEvent(event);
                break;
            case "exit":
                handleExitEvent(event);
                break;
        }
    }
}
