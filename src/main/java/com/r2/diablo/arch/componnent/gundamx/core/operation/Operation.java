package com.r2.diablo.arch.componnent.gundamx.core.operation;

/** A page launch held by an EnvironmentInterceptor, to be replayed later. */
public class Operation {
}
