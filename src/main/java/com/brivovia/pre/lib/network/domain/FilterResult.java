/*
 * String constants for the two filter outcomes: STOP ends processing, CONTINUE passes to the next
 * filter.
 */
package com.brivovia.pre.lib.network.domain;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 过滤结果
 */
public interface FilterResult {
    /**
     * 直接终止处理
     */
    String STOP = "STOP";
    /**
     * 继续处理后续的Filter
     */
    String CONTINUE = "CONTINUE";

    /**
     * Source-retained lint marker that limits annotated String values to STOP or CONTINUE; it is
     * absent from compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({STOP, CONTINUE})
    @interface Definition {

    }
}
