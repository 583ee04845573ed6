/*
 * Passed to AbsImageLoader.init; both values are public fields set directly.
 */
package com.r2.diablo.arch.component.imageloader;

/**
 * Image flow statistics: the share of loads sampled, and the size in bytes above which an image
 * is reported.
 */
public class StatSetting {
    public int statCoverage;
    public int imageWarningSize;
}
