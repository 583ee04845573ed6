/*
 * Factory hook through which Axis obtains a service implementation for a requested api class.
 */
package com.r2.diablo.arch.componnent.axis;

/**
 * Implemented by each binder {@code <Api>$$AxisBinder} (public, no-arg): builds the instance that
 * {@link Axis#getService(Class)} hands out for the api.
 */
public interface AxisProvider {

    Object buildAxisPoint(Class<?> apiClass);
}
