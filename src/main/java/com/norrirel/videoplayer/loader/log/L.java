package com.norrirel.videoplayer.loader.log;

/** The video player module's log: the app's log. */
public class L extends com.r2.diablo.arch.library.base.log.L {
}
