/*
 * ComponentRuntime calls create at most once per component and caches the result.
 */
package com.r2.diablo.base.components;

/** Creates a component's instance; its declared dependencies are read from the container. */
public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
