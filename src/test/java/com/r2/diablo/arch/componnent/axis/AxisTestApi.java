/*
 * Api with a single method that the test binder's Impl answers.
 */
package com.r2.diablo.arch.componnent.axis;

/** An api registered with Axis through its binder {@code AxisTestApi$$AxisBinder}. */
public interface AxisTestApi {
    String name();
}
