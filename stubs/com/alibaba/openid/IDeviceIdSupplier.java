// Stand-in for the OAID SDK (not served by any registry): a source of the device's open id.
package com.alibaba.openid;

public interface IDeviceIdSupplier {
    String getOAID();
}
