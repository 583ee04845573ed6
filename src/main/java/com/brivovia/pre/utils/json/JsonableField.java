/*
 * Kept at runtime so that JsonSerializer can read it by reflection. name and type must be given,
 * while elementType, elementClazz and isDelegated default to STRING, Object.class and false.
 */
package com.brivovia.pre.utils.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that JsonSerializer reads and writes, under its JSON name and type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonableField {
    String name();

    DataType type();

    DataType elementType() default DataType.STRING;

    Class<?> elementClazz() default Object.class;

    boolean isDelegated() default false;
}
