package com.r2.diablo.arch.component.imageloader;

import com.r2.diablo.arch.mpass.imageloader.option.WDJUrlInspector;

/**
 * The loader's URL inspector: the app's OSS resize rules.
 */
public class DefaultUrlInspector extends WDJUrlInspector {
}
