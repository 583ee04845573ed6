// Stand-in for ANet's API response cache (obfuscated name anetwork.network.cache.a_2, not served by
// any registry), which MtopSetting.setCacheImpl installs. The app's own cache (NGAVFSApiCache over
// AliVFS) does the caching here.
package anetwork.network.cache;

public class a_2 {
}
