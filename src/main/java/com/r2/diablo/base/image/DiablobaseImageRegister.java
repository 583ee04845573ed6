/*
 * Registers DiablobaseImage with the component framework as one builder-made component plus a
 * library version entry. The component declares Context, DiablobaseApp and EventBus as required
 * dependencies, is built by a factory that ignores the container, and is marked eagerInDefaultApp;
 * DiablobaseImage.getInstance later fetches it through DiablobaseApp.
 */
package com.r2.diablo.base.image;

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

public class DiablobaseImageRegister implements ComponentRegistrar {

    /**
     * Name reported alongside the version through LibraryVersionComponent.
     */
    private static final String SDK_NAME = "diablo-image";

    @Override
    public List<Component<?>> getComponents() {
        return Arrays.asList(Component.<DiablobaseImage>builder(DiablobaseImage.class)
                        .add(Dependency.required(Context.class))
                        .add(Dependency.required(DiablobaseApp.class))
                        .add(Dependency.required(EventBus.class))
                        .factory(container -> providesDiablobaseImage(container))
                        .eagerInDefaultApp()
                        .build(),
                LibraryVersionComponent.create(SDK_NAME, "1.0.6.15"));
    }

    private DiablobaseImage providesDiablobaseImage(ComponentContainer container) {
        // Returns a bare instance; settings arrive later through initialize.
        return new DiablobaseImage();
    }
}
