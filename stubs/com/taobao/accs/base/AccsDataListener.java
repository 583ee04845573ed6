// Stand-in for the ACCS SDK's data listener type com.taobao.accs.base.AccsDataListener (outside
// SDK, not served): the app's settings keep listeners of this type by service id.
package com.taobao.accs.base;

public interface AccsDataListener {
    void onData(String serviceId, String userId, String dataId, byte[] data);
}
