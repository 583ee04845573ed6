/*
 * Method-only marker holding one required string, kept at runtime so reflection can read it off
 * the service method.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.method;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The version of the api. */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiVersion {
    String value();
}
