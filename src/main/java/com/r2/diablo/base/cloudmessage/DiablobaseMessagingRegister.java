/*
 * Declares the messaging component with two required dependencies, DiablobaseApp and
 * DiablobaseLocalStorage. The container refuses to start if either is missing. On first lookup, it
 * makes both before calling this factory, which passes both to the DiablobaseMesssaging
 * constructor.
 */
package com.r2.diablo.base.cloudmessage;

import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.components.Component;
import com.r2.diablo.base.components.ComponentRegistrar;
import com.r2.diablo.base.components.Dependency;
import com.r2.diablo.base.localstorage.DiablobaseLocalStorage;

import java.util.Collections;
import java.util.List;

/**
 * Registers DiablobaseMesssaging for DiablobaseMesssaging.getInstance(), which looks it up by
 * class.
 */
public class DiablobaseMessagingRegister implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.<DiablobaseMesssaging>builder(DiablobaseMesssaging.class)
                .add(Dependency.required(DiablobaseApp.class))
                .add(Dependency.required(DiablobaseLocalStorage.class))
                .factory(container -> new DiablobaseMesssaging(container.get(DiablobaseApp.class),
                        container.get(DiablobaseLocalStorage.class)))
                .build());
    }
}
