/*
 * getComponents returns a registrar's whole contribution. The registrars here each return a
 * one-element list holding a single lazy component.
 */
package com.r2.diablo.base.components;

import java.util.List;

/**
 * A module's list of components. Registrars are named in the app manifest as
 * {@code <meta-data android:name="com.r2.diablo.base.components:<class>"
 * android:value="com.r2.diablo.base.components.ComponentRegistrar"/>} and created by name (public
 * no-arg constructor) when {@code DiablobaseApp.initializeApp} runs.
 */
public interface ComponentRegistrar {
    List<Component<?>> getComponents();
}
