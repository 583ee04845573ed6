/*
 * Runtime class annotation giving a page's spm-a value, read by reflection.
 */
package com.r2.diablo.sdk.tracker.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The spm-a value of a page class; TrackUtil reads it at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TrackSpmA {
    /**
     * Required; no default.
     */
    String value();
}
