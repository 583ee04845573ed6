/*
 * Qualifier annotation for the main-thread handler binding. Unlike the other qualifiers it uses
 * runtime retention and may only be placed on functions, accessors, fields and parameters.
 */
package com.r2.diablo.framework.base.di

import javax.inject.Qualifier
import kotlin.annotation.AnnotationTarget

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER,
    AnnotationTarget.FIELD,
    AnnotationTarget.VALUE_PARAMETER
)
annotation class MainThreadHandler
