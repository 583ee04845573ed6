/*
 * A no-argument callback run once something has completed.
 */
package com.r2.diablo.middleware.installer;

public interface StateCompletedListener {
    void completed();
}
