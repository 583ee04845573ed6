// Stand-in for the security guard SDK (not served by any registry): the app's dynamic key-value store.
package com.taobao.wireless.security.sdk.dynamicdatastore;

public interface IDynamicDataStoreComponent {
    int putString(String key, String value);

    String getString(String key);

    void removeString(String key);
}
