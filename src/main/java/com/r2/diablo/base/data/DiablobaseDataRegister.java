/*
 * Declares the data component, which requires DiablobaseApp. It is lazy, so DiablobaseData is
 * built on the first getInstance, and that one object is shared from then on.
 */
package com.r2.diablo.base.data;

import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.components.Component;
import com.r2.diablo.base.components.ComponentRegistrar;
import com.r2.diablo.base.components.Dependency;

import java.util.Collections;
import java.util.List;

/** Registers DiablobaseData for DiablobaseData.getInstance(). */
public class DiablobaseDataRegister implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(
                Component.builder(DiablobaseData.class)
                        .add(Dependency.required(DiablobaseApp.class))
                        .factory(container -> new DiablobaseData(container.get(DiablobaseApp.class)))
                        .build());
    }
}
