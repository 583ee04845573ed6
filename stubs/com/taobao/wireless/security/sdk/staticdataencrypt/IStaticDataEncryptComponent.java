// Stand-in for the security guard SDK (not served by any registry): encryption with a named static key.
package com.taobao.wireless.security.sdk.staticdataencrypt;

public interface IStaticDataEncryptComponent {
    int ALGORITHM_AES128 = 16;

    String staticSafeEncrypt(int algorithm, String key, String data);

    String staticSafeDecrypt(int algorithm, String key, String data);
}
