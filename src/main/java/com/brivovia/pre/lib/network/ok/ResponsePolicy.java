/*
 * Handling policies a Response carries; DEFAULT unless from sets one.
 */
package com.brivovia.pre.lib.network.ok;

public enum ResponsePolicy {
    DEFAULT,
    SKIP,
    BLOCK,
    RETRY,
    FILL_CACHE
    ;
}
