// Stand-in for the security guard SDK (not served by any registry): told the UMID token and its result code (200 on success).
package com.alibaba.wireless.security.open.umid;

public interface IUMIDInitListenerEx {
    void onUMIDInitFinishedEx(String token, int resultCode);
}
