/*
 * Turns an event builder's parameter map into a UT hit and sends it through the default tracker.
 * Each record method builds the map and reads page_name, and usually action_id, from it. It feeds
 * these to a hit builder that fixes the event id and core fields, adds the whole map as extra
 * properties, and sends inside a try block that prints and logs any failure instead of throwing.
 * The static ENABLED switch gates every record method; the manual page resume and pause calls go
 * straight to the tracker's page appear and disappear.
 */
package com.r2.diablo.sdk.diablousertrack;

import com.alibaba.analytics.AnalyticsMgr;
import com.alibaba.analytics.core.model.LogField;
import com.alibaba.analytics.utils.MapUtils;
import com.alibaba.analytics.utils.StringUtils;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.Map;

public class UTRecordApi {

    public static final String TAG = "UTRecordApi";

    private static final boolean DEBUG = false;

    /**
     * Public and mutable. Setting it to false makes every record method return before building
     * anything, but recordPageResume and recordPagePause ignore it.
     */
    public static boolean ENABLED = true;

    private static boolean checkEnable() {
        return ENABLED;
    }

    /*
        pageName + eventId = "2101"
    */
    public static class UTCustomHit2101Builder extends UTHitBuilders.UTHitBuilder {

        public UTCustomHit2101Builder(String page, String controlName) {

            // The control name is checked before the page. When it is empty, debug mode throws and
            // release mode only logs, and in either case no field is set, even a valid page.
            if (StringUtils.isEmpty(controlName)) {
                if (AnalyticsMgr.isDebug) {
                    throw new IllegalArgumentException("Control name can not be empty.");
                } else {
                    LogUtils.e(TAG, "Control name can not be empty.");
                }
            } else if (StringUtils.isEmpty(page)) {
                if (AnalyticsMgr.isDebug) {
                    throw new IllegalArgumentException("Page name can not be empty.");
                } else {
                    LogUtils.e(TAG, "Page name can not be empty.");
                }
            } else {
                // Page, event id 2101 and the control name as arg1 are set only when both inputs
                // are non-empty.
                super.setProperty("_field_page", page);
                super.setProperty("_field_event_id", "2101");
                super.setProperty("_field_arg1", controlName);
            }
        }

    }

    /*
        pageName + eventId。
    */
    public static class UTCustomEventIdBuilder extends UTHitBuilders.UTHitBuilder {

        public UTCustomEventIdBuilder(String event_id, String page, String controlName) {
            // No checks here: the event id, page and control name are set as given, null or empty
            // included.
            super.setProperty("_field_event_id", event_id);
            super.setProperty("_field_page", page);
            super.setProperty("_field_arg1", controlName);
        }

    }

    /*
        pageName + eventId = "65031"
    */
    public static class UTCustomDeveloperBuilder extends UTHitBuilders.UTHitBuilder {
        public UTCustomDeveloperBuilder(String page, String eventName) {
            super.setProperty("_field_event_id", "65031");
            super.setProperty("_field_page", page);
            super.setProperty("_field_arg1", eventName);
        }
    }

    /*
        pageName + eventId = "2903"
    */
    public static class UTCustomHit2903Builder extends UTHitBuilders.UTHitBuilder {
        public UTCustomHit2903Builder(String page, String eventName) {
            super.setProperty("_field_event_id", "2903");
            super.setProperty("_field_page", page);
            super.setProperty("_field_arg1", eventName);
        }
    }

    /*
       pageName + eventId = "1010"
    */
    public static class UTAppStartHitBuilder extends UTHitBuilders.UTHitBuilder {

        public UTAppStartHitBuilder(String page) {
            // The page goes into arg1, not the page field, and an empty page leaves arg1 unset.
            if (!StringUtils.isEmpty(page)) {
                super.setProperty("_field_arg1", page);
            }

            super.setProperty("_field_event_id", "1010");
            // arg3 defaults to "0" until setDurationOnEvent replaces it, and the priority is fixed
            // at "4".
            super.setProperty("_field_arg3", "0");
            super.setProperty("_priority", "4");
        }

        @Override
        public Map<String, String> build() {

            // When arg1 is present, arg1 and page are taken out, the remaining entries are
            // URL-encoded, and both are put back raw, so only those two escape encoding. For
            // example, arg1 "a b" stays "a b" while any other value containing a space comes back
            // encoded. Without arg1, nothing is encoded.
            Map<String, String> rt = super.build();
            if (rt != null) {
                String args1 = rt.get(LogField.ARG1.toString());
                String page = rt.get(LogField.PAGE.toString());

                if (args1 != null) {
                    rt.remove(LogField.ARG1.toString());
                    rt.remove(LogField.PAGE.toString());
                    rt = MapUtils.convertToUrlEncodedMap(rt);
                    rt.put(LogField.ARG1.toString(), args1);
                    rt.put(LogField.PAGE.toString(), page);
                }

            }
            return rt;
        }

        public UTAppStartHitBuilder setEventPage(String eventPage) {
            // An empty page is ignored, keeping any page set earlier.
            if (!StringUtils.isEmpty(eventPage)) {
                super.setProperty("_field_page", eventPage);
            }
            return this;
        }

        public UTAppStartHitBuilder setDurationOnEvent(long duration) {
            // Negative durations clamp to zero: -5 is stored as "0", and 1200 as "1200".
            if (duration < 0) {
                duration = 0;
            }
            super.setProperty("_field_arg3", "" + duration);
            return this;
        }
    }

    /*
        pageName + eventId = "2101"。
    */
    public static void recordClick(DiabloUserTrack.BaseEventBuilder paramBuilder) {
        if (!checkEnable() || paramBuilder == null) {
            return;
        }

        // Assumes build() returns a non-null map, since the map is read outside the try block.
        Map<String, String> paramMap = paramBuilder.build();
        String pageid = paramMap.get("page_name");
        String controlName = paramMap.get("action_id");

        // The constructor checks and sets the fixed fields. The full map is then added on top, so
        // page_name and action_id also travel as ordinary properties.
        UTHitBuilders.UTHitBuilder builder = new UTCustomHit2101Builder(pageid, controlName);
        builder.setProperties(paramMap);
        // Any exception while building or sending is printed and logged with the page, action and
        // map, and the event is not retried.
        try {
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "ut record fail. pageid : " + pageid + " actionId: " + controlName + ". paramMap:" + paramMap.toString());
        }
    }

    /*
        pageName + eventId = "2201"。
    */
    public static void recordExpose(DiabloUserTrack.BaseEventBuilder paramBuilder) {
        if (!checkEnable() || paramBuilder == null) {
            return;
        }

        Map<String, String> paramMap = paramBuilder.build();
        String pageid = paramMap.get("page_name");
        String controlName = paramMap.get("action_id");

        // Expose events use the library's original custom hit: event id 2201, then action_id, then
        // two empty strings, then the map. The same map is then set again as properties.
        UTHitBuilders.UTHitBuilder builder = new UTOriginalCustomHitBuilder(pageid, 2201, controlName, "", "", paramMap);
        builder.setProperties(paramMap);
        try {
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "ut record fail. pageid : " + pageid + " actionId: " + controlName + ". paramMap:" + paramMap.toString());
        }
    }

    /*
        pageName + eventId = 1010。
    */
    public static void recordAppStart(DiabloUserTrack.BaseEventBuilder paramBuilder) {
        if (!checkEnable() || paramBuilder == null) {
            return;
        }

        Map<String, String> paramMap = paramBuilder.build();
        String pageid = paramMap.get("page_name");

        // page_name lands in arg1 through UTAppStartHitBuilder. Nothing here calls setEventPage or
        // setDurationOnEvent.
        UTHitBuilders.UTHitBuilder builder = new UTAppStartHitBuilder(pageid);
        builder.setProperties(paramMap);
        try {
            // build() dispatches to UTAppStartHitBuilder's override even through the base-type
            // variable, so the URL-encoding step runs.
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "ut record fail. pageid : " + pageid + ". paramMap:" + paramMap.toString());
        }
    }

    /*
        pageName + eventId = event_id。
    */
    public static void recordCustomEventId(String event_id, DiabloUserTrack.BaseEventBuilder paramBuilder) {
        if (!checkEnable() || paramBuilder == null) {
            return;
        }

        Map<String, String> paramMap = paramBuilder.build();
        String pageid = paramMap.get("page_name");
        String controlName = paramMap.get("action_id");
        // The caller-supplied event_id is used unchecked, alongside page_name and action_id.
        UTHitBuilders.UTHitBuilder builder = new UTCustomEventIdBuilder(event_id, pageid, controlName);
        builder.setProperties(paramMap);
        try {
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "ut record fail. pageid : " + pageid + ". paramMap:" + paramMap.toString());
        }
    }

    /*
        pageName + eventId = 65031。
    */
    public static void recordCustomDeveloper(DiabloUserTrack.BaseEventBuilder paramBuilder) {
        if (!checkEnable() || paramBuilder == null) {
            return;
        }

        Map<String, String> paramMap = paramBuilder.build();
        String pageid = paramMap.get("page_name");
        String eventName = paramMap.get("action_id");
        // action_id becomes arg1 under event id 65031, with no emptiness checks.
        UTHitBuilders.UTHitBuilder builder = new UTCustomDeveloperBuilder(pageid, eventName);
        builder.setProperties(paramMap);
        try {
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "ut record fail. pageid : " + pageid + ". paramMap:" + paramMap.toString());
        }
    }

    /*
        pageName + eventId = 2903。
    */
    public static void recordCustom2903(DiabloUserTrack.BaseEventBuilder paramBuilder) {
        if (!checkEnable() || paramBuilder == null) {
            return;
        }

        Map<String, String> paramMap = paramBuilder.build();
        String pageid = paramMap.get("page_name");
        String eventName = paramMap.get("action_id");
        // Same shape as the developer event, with event id 2903.
        UTHitBuilders.UTHitBuilder builder = new UTCustomHit2903Builder(pageid, eventName);
        builder.setProperties(paramMap);
        try {
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "ut record fail. pageid : " + pageid + ". paramMap:" + paramMap.toString());
        }
    }


    /*
        pageName + eventId = 2904。
    */
    public static void recordReadTime(DiabloUserTrack.BaseEventBuilder paramBuilder) {
        if (!checkEnable() || paramBuilder == null) {
            return;
        }

        Map<String, String> paramMap = paramBuilder.build();
        String pageid = paramMap.get("page_name");
        String videoId = paramMap.get("action_id");
        // Read-time events reuse the original custom hit with event id 2904, placing action_id
        // where expose events put the control name.
        UTHitBuilders.UTHitBuilder builder = new UTOriginalCustomHitBuilder(pageid, 2904, videoId, "", "", paramMap);
        builder.setProperties(paramMap);
        try {
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "ut record fail. pageid : " + pageid + " actionId: " + videoId + ". paramMap:" + paramMap.toString());
        }
    }

    /*
        pageName + 自定义事件名。
    */
    public static void recordCustom(DiabloUserTrack.BaseEventBuilder paramBuilder) {
        if (!checkEnable() || paramBuilder == null) {
            return;
        }

        Map<String, String> paramMap = paramBuilder.build();
        String pageid = paramMap.get("page_name");
        String unknown = paramMap.get("action_id");
        // action_id goes to the custom hit builder's constructor and page_name is set as its event
        // page, so no fixed event id is applied.
        UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(unknown);
        builder.setEventPage(pageid);
        builder.setProperties(paramMap);
        try {
            UTAnalytics.getInstance().getDefaultTracker().send(builder.build());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "ut record fail. pageid : " + pageid + ". paramMap:" + paramMap.toString());
        }
    }

    /**
     * 页面出现，手动记录
     */
    public static void recordPageResume(Object page, String name) {
        try {
            // Failures are printed and logged with the page object's string form and the name, and
            // never rethrown.
            UTAnalytics.getInstance().getDefaultTracker().pageAppear(page, name);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "ut record page fail. pageid : " + page + " name: " + name);
        }
    }

    /**
     * 页面离开，手动记录
     */
    public static void recordPagePause(Object page) {
        try {
            // Same error handling as recordPageResume.
            UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(page);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "ut record page fail. pageid : " + page);
        }
    }
}
