/*
 * Extends IllegalStateException, so catching that also catches this. ComponentRuntime's
 * constructor throws it.
 */
package com.r2.diablo.base.components;

/** Thrown at start when a component needs a type that no component provides. */
public class MissingDependencyException extends IllegalStateException {
    public MissingDependencyException(String message) {
        super(message);
    }
}
