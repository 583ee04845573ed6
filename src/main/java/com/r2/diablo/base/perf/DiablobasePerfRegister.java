/*
 * Registers the performance SDK with the component framework. getComponents returns two
 * components: one builds DiablobasePerformance and declares Context, DiablobaseApp,
 * RemoteConfigComponent and Subscriber as required dependencies, and the other publishes the SDK
 * name with a version string.
 */
package com.r2.diablo.base.perf;

import android.content.Context;

import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.components.Component;
import com.r2.diablo.base.components.ComponentContainer;
import com.r2.diablo.base.components.ComponentRegistrar;
import com.r2.diablo.base.components.Dependency;
import com.r2.diablo.base.config.RemoteConfigComponent;
import com.r2.diablo.base.events.Subscriber;
import com.r2.diablo.base.platforminfo.LibraryVersionComponent;

import java.util.Arrays;
import java.util.List;

public class DiablobasePerfRegister implements ComponentRegistrar {

    private static final String SDK_NAME = "diablo-perf";

    @Override
    public List<Component<?>> getComponents() {

        // Arrays.asList returns a fixed-size list, so a caller cannot add components to it or
        // remove them from it.
        return Arrays.asList(
                Component.builder(DiablobasePerformance.class)
                        .add(Dependency.required(Context.class))
                        .add(Dependency.required(DiablobaseApp.class))
                        .add(Dependency.required(RemoteConfigComponent.class))
                        .add(Dependency.required(Subscriber.class))
                        .factory(container -> providesDiablobasePerf(container))
                        .eagerInDefaultApp()
                        .build(),

                LibraryVersionComponent.create(SDK_NAME, "1.0.6.15"));
    }

    /**
     * The container argument is not read. DiablobasePerformance has a no-argument constructor and
     * later fetches the app options it needs through DiablobaseApp itself.
     */
    private DiablobasePerformance providesDiablobasePerf(ComponentContainer componentContainer) {
        return new DiablobasePerformance();
    }
}
