/*
 * Supplies component registrars that tests name in the manifest, to check how the component
 * container resolves dependencies. Engine, Car and Wheel are empty types that serve only as keys
 * in the dependency graph. CarRegistrar's factories append to CREATED, so a test can read the
 * order in which the eager components were actually built. WheelRegistrar declares a required
 * dependency that nothing in it provides.
 */
package com.r2.diablo.base;

import com.r2.diablo.base.components.Component;
import com.r2.diablo.base.components.ComponentRegistrar;
import com.r2.diablo.base.components.Dependency;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Registrars that tests name in the manifest meta-data. */
public final class TestRegistrars {
    /**
     * This list is static and the factories only append to it, so entries persist across tests in
     * the same JVM unless a test clears the list.
     */
    static final List<String> CREATED = new ArrayList<>();

    public static class Engine {
    }

    public static class Car {
    }

    public static class Wheel {
    }

    /** Car needs Engine; both made at start, Car listed first. */
    public static class CarRegistrar implements ComponentRegistrar {
        @Override
        public List<Component<?>> getComponents() {
            // Car is listed before Engine even though it requires Engine. CREATED therefore shows
            // whether the container builds the dependency first ("engine", then "car") or follows
            // list order.
            return Arrays.asList(
                    Component.builder(Car.class)
                            .add(Dependency.required(Engine.class))
                            .factory(c -> { CREATED.add("car"); return new Car(); })
                            .eagerInDefaultApp()
                            .build(),
                    Component.builder(Engine.class)
                            .add(Dependency.required(DiablobaseApp.class))
                            .factory(c -> { CREATED.add("engine"); return new Engine(); })
                            .eagerInDefaultApp()
                            .build());
        }
    }

    /** Wheel needs Engine, which nothing provides when this registrar is alone. */
    public static class WheelRegistrar implements ComponentRegistrar {
        @Override
        public List<Component<?>> getComponents() {
            return Arrays.asList(
                    Component.builder(Wheel.class)
                            .add(Dependency.required(Engine.class))
                            .factory(c -> new Wheel())
                            .build());
        }
    }
}
