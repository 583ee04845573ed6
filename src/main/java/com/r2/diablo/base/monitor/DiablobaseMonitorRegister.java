/*
 * Provides the component registry with the DiablobaseMonitor definition, which depends on Context
 * and DiablobaseApp, is built through a factory and is marked eagerInDefaultApp. It also provides
 * a library version entry under SDK_NAME.
 */
package com.r2.diablo.base.monitor;

import android.content.Context;

import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.components.Component;
import com.r2.diablo.base.components.ComponentContainer;
import com.r2.diablo.base.components.ComponentRegistrar;
import com.r2.diablo.base.components.Dependency;
import com.r2.diablo.base.platforminfo.LibraryVersionComponent;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the DiablobaseMonitor component and its library version.
 */
public class DiablobaseMonitorRegister implements ComponentRegistrar {

    private static final String SDK_NAME = "diablo-monitor";

    @Override
    public List<Component<?>> getComponents() {
        return Arrays.asList(
                Component.builder(DiablobaseMonitor.class)
                        .add(Dependency.required(Context.class))
                        .add(Dependency.required(DiablobaseApp.class))
                        .factory(container -> providesDiablobaseMonitor(container))
                        .eagerInDefaultApp()
                        .build(),
                LibraryVersionComponent.create(SDK_NAME, "1.0.6.15"));
    }

    /**
     * Ignores the container and returns a new monitor that has not been initialized. init or
     * initialize must be called before any interface is registered.
     */
    private DiablobaseMonitor providesDiablobaseMonitor(ComponentContainer componentContainer) {
        return new DiablobaseMonitor();
    }
}
