/*
 * Carries the name and string parameters of a tracked item, page or view, and attaches itself to
 * Views under two tag ids, one for exposure and one for click. The static lookups first accept a
 * View that implements TrackObservable and otherwise read the matching tag, returning null or
 * false when neither is found. Parameters go in through the put overloads, which drop null keys,
 * null values and values whose toString is empty, into a map created on first use. Visibility
 * timing is kept as a start timestamp plus an opt-in flag.
 */
package com.r2.diablo.sdk.tracker;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class TrackItem {
    private String mHostName;

    private String mItemName;

    private Map<String, String> mGlobalTmpParams;

    private Map<String, String> mDataMap;

    private String virtualPageName;

    /**
     * Public counter with no logic here; callers read and change it directly.
     */
    public int scanTimes = 0;

    private boolean mShouldTrackVisible;//是否需要做可见性追踪
    private long mLastVisibleTime;// 上一次可见的时间


    /**
     * A TrackObservable view wins over any tag; a view tagged only by trackExpose is not found
     * here.
     */
    public static TrackItem getClickItem(View view) {
        if (view instanceof TrackObservable) {
            return ((TrackObservable) view).getTrackItem();
        }
        Object obj = getTag(view, R.id.at_track_view_item_click);
        if (obj instanceof TrackItem) {
            return (TrackItem) obj;
        }
        return null;
    }

    public static TrackItem getItem(View view) {
        if (view instanceof TrackObservable) {
            return ((TrackObservable) view).getTrackItem();
        }
        Object obj = getTag(view, R.id.at_track_view_item);
        if (obj instanceof TrackItem) {
            return (TrackItem) obj;
        }
        return null;
    }


    /**
     * Any exception, including the one from a null view, is swallowed and treated as no tag.
     */
    private static Object getTag(View view, int id) {
        try {
            return view.getTag(id);
        } catch (Exception e) {

        }
        return null;
    }

    public static boolean isTrack(View view) {
        if (view instanceof TrackObservable) {
            return true;
        }
        Object obj = getTag(view, R.id.at_track_view_item);
        if (obj instanceof TrackItem) {
            return true;
        }
        return false;
    }

    public static boolean isTrackClick(View view) {
        if (view instanceof TrackObservable) {
            return true;
        }
        Object obj = getTag(view, R.id.at_track_view_item_click);
        if (obj instanceof TrackItem) {
            return true;
        }
        return false;
    }

    /**
     * Same checks as isTrack, on the exposure tag.
     */
    public static boolean isTrackExpose(View view) {
        if (view instanceof TrackObservable) {
            return true;
        }
        Object obj = getTag(view, R.id.at_track_view_item);
        if (obj instanceof TrackItem) {
            return true;
        }
        return false;
    }

    /**
     * The same instance is stored under both tags, so a later put is seen by both click and
     * exposure lookups.
     */
    public static TrackItem track(View view, String itemName) {
        TrackItem item = new TrackItem(itemName);
        view.setTag(R.id.at_track_view_item, item);
        view.setTag(R.id.at_track_view_item_click, item);
        return item;
    }

    public static TrackItem trackClick(View view, String itemName) {
        TrackItem item = new TrackItem(itemName);
        view.setTag(R.id.at_track_view_item_click, item);
        return item;
    }

    public static TrackItem trackExpose(View view, String itemName) {
        TrackItem item = new TrackItem(itemName);
        view.setTag(R.id.at_track_view_item, item);
        return item;
    }

    public TrackItem(String itemName) {
        this.mItemName = itemName;
    }

    public void setVisibleStartTime(long visibleStartTime) {
        mLastVisibleTime = visibleStartTime;
    }


    public boolean shouldTrackVisibleDuration() {
        return mShouldTrackVisible;
    }


    public void enableTrackVisibleDuration() {
        mShouldTrackVisible = true;
    }

    public long getVisibleStartTime() {
        return mLastVisibleTime;
    }

    /**
     * A start time of 0 or less counts as not tracking, so setVisibleStartTime(0) stops it.
     */
    public boolean isVisibleTimeTracking() {
        return mLastVisibleTime > 0;
    }


    @Deprecated
    public String getHostName() {
        return mHostName;
    }

    @Deprecated
    public TrackItem setHostName(String hostName) {
        this.mHostName = hostName;
        return this;
    }

    public void setItemName(String itemName) {
        this.mItemName = itemName;
    }

    @Nullable
    public Map<String, String> getGlobalTmpParams() {
        return mGlobalTmpParams;
    }

    /**
     * Null or empty names are ignored, leaving any earlier name in place.
     */
    public TrackItem withVirtualPageName(String virtualPageName) {
        if (!TextUtils.isEmpty(virtualPageName)) {
            this.virtualPageName = virtualPageName;
        }
        return this;
    }

    public TrackItem setGlobalTmpParams(Map<String, String> globalTmpParams) {
        this.mGlobalTmpParams = globalTmpParams;
        return this;
    }

    private boolean equals(Object first, Object second) {
        return (first == second) || (first != null && first.equals(second));
    }

    private int hashCode(Object... objects) {
        return Arrays.hashCode(objects);
    }


    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(mHostName)) {
            builder.append("HostName");
            builder.append(":");
            builder.append(mHostName);
        }
        builder.append(" | ");
        if (!TextUtils.isEmpty(mItemName)) {
            builder.append("ItemName");
            builder.append(":");
            builder.append(mItemName);
        }
        builder.append(" | ");
        // getMap creates the map if absent, so toString, hashCode and equals may allocate it.
        // Example: item name btn with entry pos=1 and no host gives " | ItemName:btn | pos:1|".
        for (String key : getMap().keySet()) {
            builder.append(key);
            builder.append(":");
            builder.append(getMap().get(key));
            builder.append("|");
        }
        return builder.toString();
    }

    @Override
    public int hashCode() {
        // Concatenates map entries, item name and host name into one string and hashes it; for
        // example, entry a=b with item name c hashes the string "abc".
        StringBuilder builder = new StringBuilder();
        for (String key : getMap().keySet()) {
            builder.append(key);
            builder.append(getMap().get(key));
        }

        if (!TextUtils.isEmpty(mItemName)) {
            builder.append(mItemName);
        }
        if (!TextUtils.isEmpty(mHostName)) {
            builder.append(mHostName);
        }

        return builder.toString().hashCode();
    }

    /**
     * Compares the data map, host name and item name. Virtual page name is not compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        TrackItem that = (TrackItem) obj;
        // Compares maps with Map.equals, so entry order doesn't matter; neither map is null
        // because getMap creates them.
        return equals(getMap(), that.getMap())
                && equals(mHostName, that.mHostName)
                && equals(mItemName, that.mItemName);
    }

    public String get(@NonNull String key) {
        return getMap().get(key);
    }


    public Map<String, String> getDataMap() {
        return getMap();
    }

    private Map<String, String> getMap() {
        if (mDataMap == null) {
            mDataMap = new HashMap<String, String>();
        }
        return mDataMap;
    }

    public String getItemName() {
        return mItemName;
    }

    /**
     * Returns null rather than an empty string when no virtual name was set.
     */
    public String getVirtualPageName() {
        if (!TextUtils.isEmpty(virtualPageName)) {
            return virtualPageName;
        } else {
            return null;
        }
    }

    /**
     * Map是允许值是null
     * 我们要求要去掉所有Null值
     *
     * @param map
     * @return
     */
    public TrackItem put(@Nullable Map map) {
        // Null keys are skipped; other keys are converted with toString, and their values go
        // through put(String, Object), which drops null or empty values.
        if (map == null || map.size() <= 0) {
            return this;
        }
        for (Object o : map.keySet()) {
            if (o == null) {
                continue;
            }
            put(o.toString(), map.get(o));
        }

        return this;

    }

    public TrackItem put(String key, Object obj) {
        // Example: put("pos", 3) stores "3", while put("pos", "") or put("pos", null) leaves any
        // earlier value untouched.
        if (key != null && obj != null) {

            String val = obj.toString();
            if (TextUtils.isEmpty(val)) {
                return this;
            }
            getMap().put(key, val);
        }
        return this;
    }

    public TrackItem put(@Nullable Bundle bundle) {
        if (bundle == null || bundle.isEmpty()) {
            return this;
        }
        for (String key : bundle.keySet()) {
            // Bundle values are converted the same way, so null values are dropped.
            put(key, bundle.get(key));
        }
        return this;
    }

    /**
     * Writes directly, replacing any earlier ddynamic value.
     */
    public TrackItem withDDynamic() {
        getMap().put("ddynamic", "true");
        return this;
    }

    public TrackItem withCDynamic() {
        getMap().put("cdynamic", "true");
        return this;
    }


}
