/*
 * Models one tracking event as a type (click, show, hide, exit), a source (page, card, item) and a
 * code, with an optional TrackItem and a duration in ms. Static factories build the events: item
 * events take their code from the item's name, while most page events resolve it through
 * TrackUtil.getPageName, which returns an empty string for ignored pages. Several page factories
 * return null instead of an event, so callers must check before passing the result on. Setters
 * return this so the factories can chain them.
 */
package com.r2.diablo.sdk.tracker;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class TrackEvent {
    public static final String EVENT_FROM_PAGE = "page";
    public static final String EVENT_FROM_CARD = "card";
    public static final String EVENT_FROM_ITEM = "item";

    public static final String EVENT_CLICK = "click";
    public static final String EVENT_SHOW = "show";
    public static final String EVENT_SHOW_TIME = "showtime";
    public static final String EVENT_EXIT = "exit";
    public static final String EVENT_HIDE = "hide";

    public final String eventType;
    public final String eventCode;
    public final String eventFrom;

    private TrackItem itemData;

    private boolean isPageEventForRule331 = false;

    // 单位 ms
    private long duration;

    /**
     * Writes the class's TrackSpmA value into the page's TrackItem under MANUAL_SPMA, so whatever
     * item getTrackItem returned is modified in place; nothing is written when the annotation is
     * absent.
     */
    private static  void  appendManualSpmA(Object obj,TrackItem item){
        String manualSpmA = TrackUtil.getManualSpmAFromAnnotation(obj);
        if(!TextUtils.isEmpty(manualSpmA)){
            item.put("MANUAL_SPMA",manualSpmA);
        }
    }

    public TrackEvent(String eventType, String eventFrom, String eventCode) {
        this.eventType = eventType;
        this.eventFrom = eventFrom;
        this.eventCode = eventCode;
    }

    /**
     * Takes eventCode from itemData.getItemName(), so itemData must not be null.
     */
    public TrackEvent(String eventType, String eventFrom, TrackItem itemData) {
        this.eventType = eventType;
        this.eventFrom = eventFrom;
        this.eventCode = itemData.getItemName();
        this.setItemData(itemData);
    }

    public static TrackEvent createItemClickEvent(TrackItem itemData) {
        return new TrackEvent(EVENT_CLICK, EVENT_FROM_ITEM, itemData);
    }

    public static TrackEvent createItemClickEvent(TrackItem itemData, Fragment fragment) {
        return new TrackEvent(EVENT_CLICK, EVENT_FROM_ITEM, itemData);
    }

    public static TrackEvent createItemShowEvent(TrackItem itemData, String parentName, Fragment fragment) {
        return new TrackEvent(EVENT_SHOW, EVENT_FROM_ITEM, itemData);
    }


    /**
     * Builds an item event of type hide that carries the measured visible duration in ms.
     */
    public static TrackEvent createItemShowTimeEvent(TrackItem itemData, long duration) {
        return new TrackEvent(EVENT_HIDE, EVENT_FROM_ITEM, itemData).setDuration(duration);
    }



    /**
     * eventCode is the page name resolved by {@link TrackUtil#getPageName(Object)}
     * @param fragment the shown fragment
     * @return null if the page is ignored
     */
    @Nullable
    public static TrackEvent createPageShowEvent(Fragment fragment) {
        // An empty code means TrackUtil found a TrackIgnore annotation with no matching exception,
        // so no event is made.
        String pageCode = TrackUtil.getPageName(fragment);
        if(TextUtils.isEmpty(pageCode)){
            return null;
        }
        if(fragment instanceof TrackObservable){
            TrackItem item = ((TrackObservable)fragment).getTrackItem();
            appendManualSpmA(fragment,item);
            return new TrackEvent(EVENT_SHOW,EVENT_FROM_PAGE,pageCode).setItemData(item);
        }else{
            return new TrackEvent(EVENT_SHOW, EVENT_FROM_PAGE, pageCode);
        }
    }

    /**
     * Unlike the Fragment overload, the code is always the class's simple name and no ignore check
     * runs, so this never returns null.
     */
    public static TrackEvent createPageShowEvent(Activity page) {
        String pageName = page.getClass().getSimpleName();

        if(page instanceof TrackObservable){
            TrackItem item = ((TrackObservable)page).getTrackItem();
            appendManualSpmA(page,item);
            return new TrackEvent(EVENT_SHOW,EVENT_FROM_PAGE,pageName).setItemData(item);
        }else{
            return new TrackEvent(EVENT_SHOW, EVENT_FROM_PAGE, pageName);
        }
    }



    /**
     * Only pages that implement TrackObservable produce an exit event; others give null.
     */
    public static TrackEvent createPageExitEvent(Activity page, long duration) {
        String pageName = TrackUtil.getPageName(page);

        if(page instanceof TrackObservable){
            TrackItem item = ((TrackObservable)page).getTrackItem();
            return new TrackEvent(EVENT_EXIT, EVENT_FROM_PAGE, pageName).setItemData(item).setDuration(duration);
        }else{
            return null;
        }


    }

    @Nullable
    public static TrackEvent createPageExitEvent(Object page, long duration) {
        // Uses the item name directly as the code, skipping TrackUtil's ignore check and
        // fallbacks, so an empty item name gives an empty code.
        if(page instanceof TrackObservable){
            TrackItem item = ((TrackObservable)page).getTrackItem();
            return new TrackEvent(EVENT_EXIT,EVENT_FROM_PAGE, item.getItemName()).setDuration(duration).setItemData(item);
        }
        return null;
    }

    @Nullable
    public static TrackEvent createPageHideEvent(Object page, long duration) {
        // Null when the page is ignored or doesn't implement TrackObservable.
        String pageName = TrackUtil.getPageName(page);
        if (TextUtils.isEmpty(pageName)) {
            return null;
        }

        if (page instanceof TrackObservable) {
            TrackItem item = ((TrackObservable) page).getTrackItem();
            return new TrackEvent(EVENT_HIDE, EVENT_FROM_PAGE, pageName)
                    .setDuration(duration)
                    .setItemData(item);
        }else {
            return null;
        }
    }



    public long getDuration() {
        return duration;
    }

    public TrackEvent setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public TrackItem getItemData() {
        return itemData;
    }

    public TrackEvent setItemData(TrackItem itemData) {
        this.itemData = itemData;
        return this;
    }

    public boolean isPageEventForRule331() {
        return isPageEventForRule331;
    }

    public TrackEvent setIsPageEventForRule331(boolean pageEventForRule331) {
        isPageEventForRule331 = pageEventForRule331;
        return this;
    }
}
