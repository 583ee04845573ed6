/*
 * Registers DiablobaseSecurity with the component framework, requiring Context and DiablobaseApp,
 * and adds a component that publishes the SDK name and version. Unlike the performance registrar,
 * it declares no remote config or subscriber dependency.
 */
package com.r2.diablo.base.security;

import android.content.Context;

import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.components.Component;
import com.r2.diablo.base.components.ComponentContainer;
import com.r2.diablo.base.components.ComponentRegistrar;
import com.r2.diablo.base.components.Dependency;
import com.r2.diablo.base.platforminfo.LibraryVersionComponent;

import java.util.Arrays;
import java.util.List;

public class DiablobaseSecurityRegister implements ComponentRegistrar {

    private static final String SDK_NAME = "diablo-security";

    @Override
    public List<Component<?>> getComponents() {

        // Returns a fixed-size list, and both components are built anew on each call.
        return Arrays.asList(
                Component.builder(DiablobaseSecurity.class)
                        .add(Dependency.required(Context.class))
                        .add(Dependency.required(DiablobaseApp.class))
                        .factory(container -> providesDiablobaseSecurity(container))
                        .eagerInDefaultApp()
                        .build(),

                LibraryVersionComponent.create(SDK_NAME, "1.0.6.15"));
    }

    /**
     * Ignores the container. DiablobaseSecurity reaches the app through
     * DiablobaseApp.getInstance() when its methods run.
     */
    private DiablobaseSecurity providesDiablobaseSecurity(ComponentContainer componentContainer) {
        return new DiablobaseSecurity();
    }
}
