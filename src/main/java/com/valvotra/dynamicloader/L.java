package com.valvotra.dynamicloader;

/** The dynamic loader's log: the app's log. */
public class L extends com.r2.diablo.arch.library.base.log.L {
}
