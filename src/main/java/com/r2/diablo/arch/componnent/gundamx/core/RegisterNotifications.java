/*
 * Runtime retention lets the names be read by reflection while the app runs; only types can carry
 * it, listing names as value, e.g. {"a", "b"}.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The notification names a page listens to. BaseFragment registers them in onCreate and removes
 * them in onDestroy.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RegisterNotifications {
    String[] value();
}
