/*
 * Identifies one page instance for PagePathManager. pageId is built from the object's simple class
 * name and hashCode. pageName is taken from the track item's name when the object is a
 * TrackObservable. equals and hashCode use both fields, so two instances of the same class count
 * as different paths, and instances with equal fields are interchangeable as map keys.
 */
package com.r2.diablo.sdk.tracker.path;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.r2.diablo.sdk.tracker.TrackItem;
import com.r2.diablo.sdk.tracker.TrackObservable;

public class PagePath {
    private final String pageId;
    private TrackItem mTrackItem;
    private String pageName;


    public PagePath(@NonNull Object object) {
        String _pageName = null;
        if (object instanceof TrackObservable) {
            mTrackItem = ((TrackObservable) object).getTrackItem();
            if (mTrackItem != null) {
                // A missing track item or an empty name becomes "", not null; objects that are not
                // TrackObservable keep a null pageName, and PagePathManager rejects both.
                _pageName = mTrackItem.getItemName();
            }
            if (!TextUtils.isEmpty(_pageName)) {
                pageName = _pageName;
            } else {
                pageName = "";
            }
        }
        // For example "HomeFragment_" followed by the instance's hashCode.
        pageId = object.getClass().getSimpleName() + "_" + object.hashCode();
    }


    public String getPageName() {
        return pageName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PagePath pagePath = (PagePath) o;

        // Two null names count as equal here, matching the zero hash used for a null name below.
        if (pageName != null ? !pageName.equals(pagePath.pageName) : pagePath.pageName != null)
            return false;
        return pageId != null ? pageId.equals(pagePath.pageId) : pagePath.pageId == null;
    }

    @Override
    public int hashCode() {
        // Combines both fields with the usual multiplier 31, consistent with equals.
        int result = pageName != null ? pageName.hashCode() : 0;
        result = 31 * result + (pageId != null ? pageId.hashCode() : 0);
        return result;
    }

    public String getPageId() {
        return pageId;
    }

    @Nullable
    public TrackItem getTrackItem() {
        return mTrackItem;
    }
}
