/*
 * Method-only marker holding one required mtopsdk JsonTypeEnum constant, kept at runtime for
 * reflection; as an annotation member the constant can never be null.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra;

import mtopsdk.mtop.domain.JsonTypeEnum;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The JSON form the gateway answers in. */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonType {
    JsonTypeEnum value();
}
