/*
 * One method that takes a URL and returns the URL to request in its place.
 */
package com.r2.diablo.base.downloader.core;

import java.net.URL;

/** Maps a download url before it is requested. */
public interface URLProxy {
    URL getURL(URL url);
}
