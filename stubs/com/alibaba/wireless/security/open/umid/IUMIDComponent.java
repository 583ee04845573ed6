// Stand-in for the security guard SDK (not served by any registry): the device token (UMID) of an environment.
package com.alibaba.wireless.security.open.umid;

public interface IUMIDComponent {
    void initUMID(int env, IUMIDInitListenerEx listener);

    int initUMIDSync(int env);

    String getSecurityToken(int env);
}
