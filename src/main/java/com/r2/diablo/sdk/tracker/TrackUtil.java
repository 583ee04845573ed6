/*
 * Resolves page names and reads tracking annotations by reflection. getPageName uses the simple
 * class name for ordinary objects. For TrackObservable pages it returns an empty string when
 * isIgnore says so; otherwise it returns the first non-empty value among the item name, the
 * PageName annotation value and the simple class name.
 */
package com.r2.diablo.sdk.tracker;

import android.text.TextUtils;

import com.r2.diablo.sdk.tracker.annotation.PageName;
import com.r2.diablo.sdk.tracker.annotation.TrackIgnore;
import com.r2.diablo.sdk.tracker.annotation.TrackSpmA;

public class TrackUtil {

    public static String getPageName(Object page) {
        String pageName = page.getClass().getSimpleName();
        if (page instanceof TrackObservable) {
            TrackItem item = ((TrackObservable) page).getTrackItem();
            pageName = item.getItemName();
            if (isIgnore(page.getClass(), page)) {
                // ignore the page if annotation TrackIgnore is set
                return "";
            }
            if (TextUtils.isEmpty(pageName)) {
                pageName = getPageNameFromAnnotation(page.getClass());
            }
            if (TextUtils.isEmpty(pageName)) {
                pageName = page.getClass().getSimpleName();
            }
        }
        return pageName;
    }


    private static String getPageNameFromAnnotation(Class<?> cls) {
        PageName annotation = cls.getAnnotation(PageName.class);
        if (annotation != null) {
            return annotation.value();
        }
        return "";
    }


    private static String getPageNameFromTrackItem(Object page) {
        if (page instanceof TrackObservable) {
            return ((TrackObservable) page).getTrackItem().getItemName();
        }
        return "";
    }

    private static String[] getTrackIgnoreExceptPageNames(Class<?> cls) {
        TrackIgnore annotation = cls.getAnnotation(TrackIgnore.class);
        if (annotation != null) {
            return annotation.exceptPageNames();
        }
        return new String[0];
    }

    /**
     * A TrackIgnore class can still be tracked for chosen item names: with exceptPageNames {"a"},
     * a page whose item name is a is kept and any other is ignored. The comparison is null-safe,
     * and classes without TrackIgnore are never ignored.
     */
    public static boolean isIgnore(Class<?> cls, Object page) {
        if (cls.isAnnotationPresent(TrackIgnore.class)) {
            String pageName = getPageNameFromTrackItem(page);
            String[] exceptPageNames = getTrackIgnoreExceptPageNames(cls);
            for (String s : exceptPageNames) {
                if (TextUtils.equals(s, pageName)) {
                    // exception pageName
                    return false;
                }
            }
            return true;
        }

        return false;
    }


    /**
     * Returns an empty string for null objects or classes without TrackSpmA.
     */
    public static String getManualSpmAFromAnnotation(Object object) {
        if (object == null) {
            return "";
        }
        TrackSpmA annotation = object.getClass().getAnnotation(TrackSpmA.class);
        if (annotation != null) {
            return annotation.value();
        }
        return "";
    }
}
