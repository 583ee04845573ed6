/*
 * An element that carries its own view type, read by ItemViewHolderFactory when no converter is
 * set.
 */
package com.r2.diablo.arch.component.hradapter.model;

/**
 * A list item that carries its own view type.
 */
public interface TypeItem<T> {

    T getEntry();

    int getItemType();
}
