// Stand-in for ANet's anetwork.network.cache.RpcCache (not served by any registry): one cached API
// reply, stored by AliVFS.
package anetwork.network.cache;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class RpcCache implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum CacheStatus {
        FRESH, NEED_UPDATE, TIMEOUT
    }

    public byte[] body;
    public Map<String, List<String>> header;
    public String version;
    public long cacheCreateTime;
    public CacheStatus cacheStatus;
    /** Seconds the entry stays fresh. */
    public long maxAge;
    public String lastModified;
}
