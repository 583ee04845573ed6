/*
 * Two install modes; each split install is given one of them, and the enum carries no data of its
 * own.
 */
package com.r2.diablo.appbundle;

/**
 * How a missing split is installed: through the install dialog, or silently in the queue.
 */
public enum AppBundleLoadType {
    LOAD_INSTALL,
    LOAD_INSTALL_SILENCE
}
