package com.r2.diablo.arch.library.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a type that is a model referenced by name. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface ModelRef {
}
