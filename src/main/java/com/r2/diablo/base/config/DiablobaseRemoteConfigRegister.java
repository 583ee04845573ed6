/*
 * Registers the remote-config component with the component framework. The component needs a
 * Context, the app and the event bus, is built eagerly in the default app, and is listed next to a
 * library-version component under this SDK name.
 */
package com.r2.diablo.base.config;

import android.content.Context;

import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.components.Component;
import com.r2.diablo.base.components.ComponentContainer;
import com.r2.diablo.base.components.ComponentRegistrar;
import com.r2.diablo.base.components.Dependency;
import com.r2.diablo.base.components.EventBus;
import com.r2.diablo.base.platforminfo.LibraryVersionComponent;

import java.util.Arrays;
import java.util.List;

public class DiablobaseRemoteConfigRegister implements ComponentRegistrar {

    private static final String SDK_NAME = "diablo-remote-config";

    @Override
    public List<Component<?>> getComponents() {
        return Arrays.asList(
                Component.builder(RemoteConfigComponent.class)
                        .add(Dependency.required(Context.class))
                        .add(Dependency.required(DiablobaseApp.class))
                        .add(Dependency.required(EventBus.class))
                        .factory(container -> providesDiablobaseRemoteConfig(container))
                        .eagerInDefaultApp()
                        .build(),
                LibraryVersionComponent.create(SDK_NAME, "1.0.6.15"));
    }

    private RemoteConfigComponent providesDiablobaseRemoteConfig(ComponentContainer container) {

        DiablobaseApp app = container.get(DiablobaseApp.class);

        EventBus eventBus = container.get(EventBus.class);

        RemoteConfigComponent remoteConfigComponent = new RemoteConfigComponent(app, eventBus);

        // Asks Orange for the default namespace's configs before any caller gets the component;
        // when the options give no remote-config namespace, nothing happens here.
        remoteConfigComponent.updateDefault();

        return remoteConfigComponent;
    }

}
