/*
 * Adjusts an image URL to the target width and height, and is also given the list of OSS hosts to
 * work with.
 */
package com.r2.diablo.arch.component.imageloader;

/**
 * Rewrites an image URL for the size of the view it is shown in, before it is loaded.
 */
public interface AGUrlInspector {
    String inspectFinalUrl(String url, int width, int height);

    void setOSSHostList(String[] hostList);
}
