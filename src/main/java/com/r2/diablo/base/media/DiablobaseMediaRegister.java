/*
 * Registers DiablobaseMedia with the component system so it can later be fetched through
 * DiablobaseMedia.getInstance(). The component depends on Context, DiablobaseApp and Subscriber
 * and is created eagerly in the default app. The list also holds a version component for
 * "diablo-media".
 */
package com.r2.diablo.base.media;

import android.content.Context;

import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.components.Component;
import com.r2.diablo.base.components.ComponentContainer;
import com.r2.diablo.base.components.ComponentRegistrar;
import com.r2.diablo.base.components.Dependency;
import com.r2.diablo.base.events.Subscriber;
import com.r2.diablo.base.platforminfo.LibraryVersionComponent;

import java.util.Arrays;
import java.util.List;

public class DiablobaseMediaRegister implements ComponentRegistrar {

    private static final String SDK_NAME = "diablo-media";

    @Override
    public List<Component<?>> getComponents() {
        return Arrays.asList(Component.builder(DiablobaseMedia.class)
                        .add(Dependency.required(Context.class))
                        .add(Dependency.required(DiablobaseApp.class))
                        .add(Dependency.required(Subscriber.class))
                        .factory(container -> providesDiablobaseMedia(container))
                        .eagerInDefaultApp()
                        .build(),
                LibraryVersionComponent.create(SDK_NAME, "1.0.6.15"));
    }

    /**
     * The container is ignored and a fresh, unconfigured DiablobaseMedia is returned; initialize()
     * still has to be called separately.
     */
    private DiablobaseMedia providesDiablobaseMedia(ComponentContainer container) {
        DiablobaseMedia diabloMedia = new DiablobaseMedia();
        return diabloMedia;
    }
}
