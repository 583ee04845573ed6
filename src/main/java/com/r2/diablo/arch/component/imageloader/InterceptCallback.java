/*
 * Returns true for a URL whose image is to be treated as animated.
 */
package com.r2.diablo.arch.component.imageloader;

/**
 * Decides for the image views whether a URL is an animated image.
 */
public interface InterceptCallback {
    boolean isAnimated(String url);
}
