// Stand-in for the security guard SDK (not served by any registry): the app's static data (app keys by index, extra data by key).
package com.taobao.wireless.security.sdk.staticdatastore;

public interface IStaticDataStoreComponent {
    String getAppKeyByIndex(int index, String authCode);

    String getExtraData(String key);

    void putExtraData(String key, String value);
}
