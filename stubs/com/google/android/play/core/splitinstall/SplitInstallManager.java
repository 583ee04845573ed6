// Stand-in for Play Core's split install API (com.google.android.play.core, not served by any
// registry): the called members only.
package com.google.android.play.core.splitinstall;

import com.google.android.play.core.tasks.Task;

import java.util.Set;

public interface SplitInstallManager {
    void registerListener(SplitInstallStateUpdatedListener listener);

    void unregisterListener(SplitInstallStateUpdatedListener listener);

    Task<Integer> startInstall(SplitInstallRequest request);

    Task<Void> cancelInstall(int sessionId);

    Set<String> getInstalledModules();
}
