/*
 * Opt-in start-up hook for Axis services that need a Context.
 */
package com.r2.diablo.arch.componnent.axis;

import android.content.Context;

/**
 * An Axis service that implements this gets {@link #onCreate(Context)} once, with the context
 * given to {@link Axis#init}, before it is first handed out.
 */
public interface AxisLifecycle {

    void onCreate(Context context);
}
