/*
 * Plain holder that NGRequest fills in; either field may be null.
 */
package com.norrirel.videoplayer.loader;

/** The newest player plugin the server offers. */
public class UpdateInfo {

    public String updateUrl;
    public String videoPlayerVersion;
}
