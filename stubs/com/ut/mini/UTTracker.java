// Stand-in for the UT analytics SDK's com.ut.mini.UTTracker (outside SDK, not served).
// Hits and page events are accepted and not uploaded anywhere.
package com.ut.mini;

import java.util.Map;

public class UTTracker {

    public void send(Map<String, String> hit) {
    }

    public void pageAppear(Object page, String pageName) {
    }

    public void pageDisAppear(Object page) {
    }

    public void updatePageProperties(Object page, Map<String, String> properties) {
    }

    public void updatePageStatus(Object page, UTPageStatus status) {
    }

    public void setGlobalProperty(String key, String value) {
    }
}
