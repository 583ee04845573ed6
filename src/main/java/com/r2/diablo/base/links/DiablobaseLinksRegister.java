/*
 * Declares two components for the container: the links module, built once DiablobaseApp is
 * present, and an entry in the library version set that names this module.
 */
package com.r2.diablo.base.links;

import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.components.Component;
import com.r2.diablo.base.components.ComponentRegistrar;
import com.r2.diablo.base.components.Dependency;
import com.r2.diablo.base.platforminfo.LibraryVersionComponent;

import java.util.Arrays;
import java.util.List;

/** Registers DiablobaseLinks for DiablobaseLinks.getInstance(), with its library version. */
public class DiablobaseLinksRegister implements ComponentRegistrar {
    private static final String SDK_NAME = "diablo-links";

    @Override
    public List<Component<?>> getComponents() {
        // The factory ignores the container; the links module gets its settings only from a later
        // initialize call.
        return Arrays.asList(
                Component.builder(DiablobaseLinks.class)
                        .add(Dependency.required(DiablobaseApp.class))
                        .factory(container -> new DiablobaseLinks())
                        .build(),
                LibraryVersionComponent.create(SDK_NAME, "1.0.6.15"));
    }
}
