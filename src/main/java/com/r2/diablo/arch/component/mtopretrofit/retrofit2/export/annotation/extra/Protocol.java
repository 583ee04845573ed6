/*
 * Method-only marker holding one required mtopsdk ProtocolEnum constant, kept at runtime for
 * reflection; being an annotation member, the constant can never be null.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra;

import mtopsdk.mtop.domain.ProtocolEnum;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The protocol (http or https) of the call. */
@Documented
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Protocol {
    ProtocolEnum value();
}
