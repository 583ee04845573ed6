/*
 * Exposes the set of split names that the implementation reports as installing.
 */
package com.r2.diablo.middleware.core;

import java.util.Set;

public interface IAabModuleInstallManager {
    Set<String> getInstallingSplits();
}
