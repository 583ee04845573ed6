package com.r2.diablo.base.components;

/** Gives the one instance of a component by the type it provides, or null if none provides it. */
public interface ComponentContainer {
    <T> T get(Class<T> anInterface);
}
