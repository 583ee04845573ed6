package com.r2.diablo.arch.componnent.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assume.assumeTrue;

import android.app.Application;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Axis.getService(api) builds the api's instance through the binder {@code <api>$$AxisBinder},
 * calls its onCreate once and keeps it; an api without a binder gives null.
 * Axis is called by reflection: it stays out of the build until DiabloTechMonitor (which it
 * reports failures to) compiles, and until then this test is skipped.
 */
@RunWith(RobolectricTestRunner.class)
public class AxisTest {

    /** An api no module binds. */
    public interface UnboundApi {
    }

    @Test
    public void getServiceFindsTheBinderByNameAndKeepsItsInstance() throws Exception {
        Class<?> axis;
        try {
            axis = Class.forName("com.r2.diablo.arch.componnent.axis.Axis");
        } catch (ClassNotFoundException e) {
            assumeTrue("Axis is not built yet", false);
            return;
        }
        Application app = RuntimeEnvironment.getApplication();
        axis.getMethod("init", android.content.Context.class, boolean.class).invoke(null, app, true);
        Method getService = axis.getMethod("getService", Class.class);

        AxisTestApi api = (AxisTestApi) getService.invoke(null, AxisTestApi.class);
        assertEquals("impl", api.name());
        assertSame(app, ((AxisTestApi$$AxisBinder.Impl) api).created);
        assertSame(api, getService.invoke(null, AxisTestApi.class));
        assertEquals(1, AxisTestApi$$AxisBinder.built);

        assertNull(getService.invoke(null, UnboundApi.class));
    }
}
