// Stand-in for the mtop SDK's mtopsdk.common.util.RemoteConfig (not served by any registry): the
// SDK's switches; there is no remote switch service here, so they keep their defaults.
package mtopsdk.common.util;

public final class RemoteConfig {
    private static final RemoteConfig INSTANCE = new RemoteConfig();

    /** API replies are cached in AliVFS's SQLite store instead of its file store. */
    public boolean degradeToSQLite = false;

    public static RemoteConfig getInstance() {
        return INSTANCE;
    }
}
