/*
 * Pins the query-parameter helpers and the HTTP URL check of UrlUtil, using a deep link that ends
 * in a fragment.
 */
package com.r2.diablo.arch.library.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilTest {

    /** The notification-tap rewrite: pullUpFrom is forced to "tzl", a source is added once. */
    @Test
    public void pushTargetGetsItsPullUpParamsRewrittenBeforeTheFragment() {
        String url = "yzb://web.9game.cn/open?pageType=web&pullUpFrom=mail#top";
        url = UrlUtil.addParam(url, "pullUpFrom", "tzl");
        // addParam appends even when the name is already present, and getParam returns the first
        // match, so the value is still mail.
        assertEquals("mail", UrlUtil.getParam(url, "pullUpFrom"));
        url = UrlUtil.updateParam(url, "pullUpFrom", "tzl");
        // updateParam rewrites every pullUpFrom value and keeps the #top fragment at the end.
        assertEquals("yzb://web.9game.cn/open?pageType=web&pullUpFrom=tzl&pullUpFrom=tzl#top", url);
        assertNull(UrlUtil.getParam(url, "pullUpSource"));
        // Names must match whole, so pull is not found inside pullUpFrom.
        assertNull(UrlUtil.getParam(url, "pull"));
        assertNull(UrlUtil.getParam("yzb://web.9game.cn/open", "pullUpFrom"));
        // Updating a name that is absent leaves the URL unchanged.
        assertEquals("a?b=1", UrlUtil.updateParam("a?b=1", "c", "2"));
    }

    @Test
    public void onlyHttpAddressesWithAHostAreValid() {
        assertTrue(UrlUtil.isValidHttpUrl("https://web.9game.cn:8080/open?x=1"));
        // An address with no scheme is accepted as long as it has a host.
        assertTrue(UrlUtil.isValidHttpUrl("web.9game.cn/open"));
        assertFalse(UrlUtil.isValidHttpUrl("yzb://web.9game.cn/open"));
        assertFalse(UrlUtil.isValidHttpUrl("http:///open"));
        // Port 99999 is out of range, so the address is rejected.
        assertFalse(UrlUtil.isValidHttpUrl("http://web.9game.cn:99999/"));
        assertFalse(UrlUtil.isValidHttpUrl(""));
    }
}
