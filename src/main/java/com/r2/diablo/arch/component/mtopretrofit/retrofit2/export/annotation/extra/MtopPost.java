/*
 * Method-only marker holding the required api name, kept at runtime; it differs from MtopGet,
 * MtopHead and MtopPatch only in its type.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The api name of the call, sent with this HTTP method. */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MtopPost {
    String value();
}
