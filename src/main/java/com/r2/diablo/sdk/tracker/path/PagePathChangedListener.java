/*
 * Receives the new current page each time PagePathManager sets one.
 */
package com.r2.diablo.sdk.tracker.path;

public interface PagePathChangedListener {
    void pathChanged(PagePath pagePath);
}
