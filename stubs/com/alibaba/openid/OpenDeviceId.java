// Stand-in for the OAID SDK (not served by any registry): the open id from the device's supplier.
package com.alibaba.openid;

import android.content.Context;

import com.alibaba.openid.device.DeviceIdSupplier;

public final class OpenDeviceId {
    private OpenDeviceId() {
    }

    public static String getOAID(Context context) {
        IDeviceIdSupplier supplier = DeviceIdSupplier.getDeviceIdSupplier(context);
        return supplier == null ? null : supplier.getOAID();
    }
}
