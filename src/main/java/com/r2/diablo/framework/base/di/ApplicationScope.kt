/*
 * Qualifier annotation that tags application-scoped bindings, with binary retention in class
 * files.
 */
package com.r2.diablo.framework.base.di

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class ApplicationScope
