package com.ut.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the UT device-id SDK (not served by any registry): the device id is a random id
 * made on first use and kept in the app's preferences, so it stays the same for the install.
 */
public class UTDevice {

    public static synchronized String getUtdid(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ut_device", Context.MODE_PRIVATE);
        String utdid = sp.getString("utdid", null);
        if (utdid == null) {
            utdid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("utdid", utdid).apply();
        }
        return utdid;
    }
}
