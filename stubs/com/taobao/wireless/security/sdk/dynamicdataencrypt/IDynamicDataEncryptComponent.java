// Stand-in for the security guard SDK (not served by any registry): encryption with the device's own key.
package com.taobao.wireless.security.sdk.dynamicdataencrypt;

public interface IDynamicDataEncryptComponent {
    String dynamicEncrypt(String data);

    String dynamicDecrypt(String data);
}
