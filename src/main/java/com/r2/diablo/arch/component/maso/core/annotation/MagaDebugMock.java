/*
 * A method annotation with one required string, retained at runtime so it can be read
 * reflectively.
 */
package com.r2.diablo.arch.component.maso.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MagaDebugMock {
    String value();
}
