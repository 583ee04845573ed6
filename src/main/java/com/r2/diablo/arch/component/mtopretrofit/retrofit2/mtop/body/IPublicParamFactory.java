/*
 * Single-method interface, so an implementation can be given as a lambda.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.body;

/** Makes the value of a client parameter that every request body carries, anew for each body. */
public interface IPublicParamFactory {
    String createPublicParam();
}
