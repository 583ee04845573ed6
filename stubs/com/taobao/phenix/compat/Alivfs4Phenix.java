// Stand-in for the Phenix image library (not served by any registry): puts Phenix's disk cache on AliVFS. Here there is no disk cache; the memory cache answers repeats.
package com.taobao.phenix.compat;

public class Alivfs4Phenix {
    public static void setupDiskCache() {
    }
}
