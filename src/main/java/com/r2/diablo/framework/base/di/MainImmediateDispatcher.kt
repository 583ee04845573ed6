/*
 * Qualifier annotation that tags the immediate main dispatcher binding, with binary retention in
 * class files.
 */
package com.r2.diablo.framework.base.di

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class MainImmediateDispatcher
