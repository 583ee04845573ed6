/*
 * Runtime class annotation that makes the tracker skip a page class.
 */
package com.r2.diablo.sdk.tracker.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a page class the tracker skips, except for the page names listed.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TrackIgnore {
    /**
     * Empty by default, so with no names listed no page of the class is tracked.
     */
    String[] exceptPageNames() default {};
}
