/*
 * Implementations receive each key and return the one to write instead.
 */
package com.r2.diablo.atlog;

/** Renames the keys of a Bundle put into a log. */
public interface BizLogBundleKeyFilter {
    String filterBundleKey(String key);
}
