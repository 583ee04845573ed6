// Stand-in for the OAID SDK (not served by any registry): the device's supplier of the open id,
// derived from the device's Android id and kept in the SDK's preferences, so it stays the same.
package com.alibaba.openid.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.alibaba.openid.IDeviceIdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class DeviceIdSupplier {
    private DeviceIdSupplier() {
    }

    public static IDeviceIdSupplier getDeviceIdSupplier(final Context context) {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return () -> {
            SharedPreferences prefs = app.getSharedPreferences("openid", Context.MODE_PRIVATE);
            String oaid = prefs.getString("oaid", null);
            if (oaid == null) {
                String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
                oaid = UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
                prefs.edit().putString("oaid", oaid).apply();
            }
            return oaid;
        };
    }
}
