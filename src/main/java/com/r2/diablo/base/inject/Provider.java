/*
 * One method that returns an instance of T each time it is called.
 */
package com.r2.diablo.base.inject;

/** Hands out an instance on demand. */
public interface Provider<T> {
    T get();
}
