/*
 * Declares the single analytics component. Because it requires DiablobaseApp, the container checks
 * at start that the app is provided. The factory builds DiablobaseAnalytics from that app on first
 * lookup, and the container keeps that one object.
 */
package com.r2.diablo.base.analytics;

import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.components.Component;
import com.r2.diablo.base.components.ComponentRegistrar;
import com.r2.diablo.base.components.Dependency;

import java.util.Collections;
import java.util.List;

/** Registers DiablobaseAnalytics for DiablobaseAnalytics.getInstance(). */
public class DiablobaseAnalyticsRegister implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(
                Component.builder(DiablobaseAnalytics.class)
                        .add(Dependency.required(DiablobaseApp.class))
                        .factory(container -> new DiablobaseAnalytics(container.get(DiablobaseApp.class)))
                        .build());
    }
}
