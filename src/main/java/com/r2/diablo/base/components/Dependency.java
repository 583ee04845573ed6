/*
 * Wraps a single non-null type. Its toString, for example Dependency{required
 * com.r2.diablo.base.DiablobaseApp}, appears inside Component.toString and therefore inside the
 * missing-dependency message.
 */
package com.r2.diablo.base.components;

/** A type that a component needs some other component to provide. */
public final class Dependency {
    private final Class<?> anInterface;

    private Dependency(Class<?> anInterface) {
        this.anInterface = Preconditions.checkNotNull(anInterface, "Null dependency interface.");
    }

    /** The container refuses to start when no component provides {@code anInterface}. */
    public static Dependency required(Class<?> anInterface) {
        return new Dependency(anInterface);
    }

    public Class<?> getInterface() {
        return anInterface;
    }

    @Override
    public String toString() {
        return "Dependency{required " + anInterface.getName() + "}";
    }
}
