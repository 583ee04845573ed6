/*
 * Test binder that Axis finds by the api's name. Each build returns a new Impl and bumps a static
 * counter, so the tests can prove a kept instance is built only once. Impl also records the
 * context that onCreate received.
 */
package com.r2.diablo.arch.componnent.axis;

import android.content.Context;

/** The binder a module provides for {@link AxisTestApi}, found by Axis by name. */
public class AxisTestApi$$AxisBinder implements AxisProvider {

    static int built;

    @Override
    public Object buildAxisPoint(Class<?> apiClass) {
        built++;
        return new Impl();
    }

    static class Impl implements AxisTestApi, AxisLifecycle {
        Context created;

        @Override
        public String name() {
            return "impl";
        }

        @Override
        public void onCreate(Context context) {
            created = context;
        }
    }
}
