/*
 * Checks DiablobaseApp.initializeApp: the components it builds, the storage it hands to
 * EnvironmentSettings, and its loading of registrars named in manifest meta-data. register adds a
 * registrar entry to the app's meta-data before initialization, so initializeApp picks it up. The
 * tests then check that eager components are created after their dependencies and only once. A
 * dependency that nothing provides must make initialization throw MissingDependencyException
 * naming the missing class.
 */
package com.r2.diablo.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.r2.diablo.arch.adapter.KeyValueStorage;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.base.components.ComponentRegistrar;
import com.r2.diablo.base.components.EventBus;
import com.r2.diablo.base.components.MissingDependencyException;
import com.r2.diablo.base.events.Subscriber;
import com.r2.diablo.base.links.DiablobaseLinks;
import com.r2.diablo.base.localstorage.DiablobaseLocalStorage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DiablobaseApp.initializeApp as DiabloStart calls it at launch. */
@RunWith(RobolectricTestRunner.class)
public class DiablobaseAppTest {

    private static void register(Application app, Class<? extends ComponentRegistrar> registrar) {
        // Robolectric's mutable package info allows meta-data to be added at run time, before
        // initializeApp reads it.
        Bundle metaData = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // The key carries the registrar's class name after the components prefix, and the value
        // names the ComponentRegistrar interface.
        metaData.putString("com.r2.diablo.base.components:" + registrar.getName(), ComponentRegistrar.class.getName());
    }

    @Test
    public void initializeAppMakesTheComponentsAndTheEnvironment() {
        Application app = RuntimeEnvironment.getApplication();
        DiablobaseOptions options = TestOptions.appOptions();

        DiablobaseApp.initializeApp(app, options);

        DiablobaseApp diablobase = DiablobaseApp.getInstance();
        assertSame(options, diablobase.getOptions());
        assertSame(app, diablobase.get(Context.class));
        // DiablobaseLinks comes from a registrar named in the manifest; one instance.
        DiablobaseLinks links = diablobase.get(DiablobaseLinks.class);
        assertNotNull(links);
        assertSame(links, DiablobaseLinks.getInstance());
        // EventBus and Subscriber resolve to one object.
        assertSame(diablobase.get(EventBus.class), diablobase.get(Subscriber.class));
        // Repeated lookups return the same storage instance.
        assertSame(diablobase.get(DiablobaseLocalStorage.class), diablobase.get(DiablobaseLocalStorage.class));
        assertTrue(options.getInitStartTime() > 0);
        assertNotNull(options.getUuid());

        assertSame(app, EnvironmentSettings.getInstance().getApplication());
        assertTrue(EnvironmentSettings.getInstance().getKeyValueStorage() instanceof KeyValueStorage);
        // A value written through EnvironmentSettings is read back through the default
        // DiablobaseLocalStorage, so both rest on the same store.
        EnvironmentSettings.getInstance().getKeyValueStorage().put("channel", "c1");
        assertEquals("c1", DiablobaseLocalStorage.getDefaultInstance().getString("channel"));
    }

    @Test
    public void eagerComponentsAreMadeAfterWhatTheyDependOn() {
        Application app = RuntimeEnvironment.getApplication();
        register(app, TestRegistrars.CarRegistrar.class);
        // CREATED is static and shared, so it is cleared before this run records into it.
        TestRegistrars.CREATED.clear();

        DiablobaseApp.initializeApp(app, TestOptions.appOptions());

        // engine is created before car, which depends on it. The later get calls return the
        // existing Car, so the list is unchanged.
        assertEquals(Arrays.asList("engine", "car"), TestRegistrars.CREATED);
        assertSame(DiablobaseApp.getInstance().get(TestRegistrars.Car.class), DiablobaseApp.getInstance().get(TestRegistrars.Car.class));
        assertEquals(Arrays.asList("engine", "car"), TestRegistrars.CREATED);
    }

    @Test
    public void aMissingDependencyFailsTheStart() {
        Application app = RuntimeEnvironment.getApplication();
        register(app, TestRegistrars.WheelRegistrar.class);
        try {
            DiablobaseApp.initializeApp(app, TestOptions.appOptions());
            fail("Wheel needs an Engine that nothing provides");
        } catch (MissingDependencyException expected) {
            // The message must name the missing class.
            assertTrue(expected.getMessage(), expected.getMessage().contains(TestRegistrars.Engine.class.getName()));
        }
    }
}
