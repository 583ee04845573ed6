/*
 * Single method taking any Throwable; what is done with it is left wholly to the implementation.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

/** Receives the errors the framework meets while showing pages (set in FrameworkConfig). */
public interface IExceptionHandler {
    void handleException(Throwable e);
}
