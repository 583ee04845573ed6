/*
 * Registers DiablobaseCrashlytics with DiablobaseApp's component framework. It declares four
 * required dependencies, a factory and eager creation in the default app. Alongside it, a library
 * version component is published under the SDK name.
 */
package com.r2.diablo.base.crashlytics;

import android.content.Context;

import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.components.Component;
import com.r2.diablo.base.components.ComponentContainer;
import com.r2.diablo.base.components.ComponentRegistrar;
import com.r2.diablo.base.components.Dependency;
import com.r2.diablo.base.events.Subscriber;
import com.r2.diablo.base.localstorage.DiablobaseLocalStorage;
import com.r2.diablo.base.platforminfo.LibraryVersionComponent;

import java.util.Arrays;
import java.util.List;

public class DiablobaseCrashlyticsRegister implements ComponentRegistrar {
    private static final String SDK_NAME = "diablo-crashlytics";

    @Override
    public List<Component<?>> getComponents() {
        // Arrays.asList returns a fixed-size list of these two components.
        return Arrays.asList(
                Component.builder(DiablobaseCrashlytics.class)
                        .add(Dependency.required(Context.class))
                        .add(Dependency.required(DiablobaseApp.class))
                        .add(Dependency.required(Subscriber.class))
                        .add(Dependency.required(DiablobaseLocalStorage.class))
                        .factory(cmp -> providesDiablobaseCrashlytics(cmp))
                        .eagerInDefaultApp()
                        .build(),
                LibraryVersionComponent.create(SDK_NAME, "1.0.6.15")
        );
    }

    /**
     * The container is not read; each call builds a new, argument-free instance.
     */
    private DiablobaseCrashlytics providesDiablobaseCrashlytics(ComponentContainer cmp) {
        return new DiablobaseCrashlytics();

    }
}
