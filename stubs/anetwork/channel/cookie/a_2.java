// Stand-in for ANet's cookie manager (obfuscated name anetwork.channel.cookie.a_2, not served by
// any registry): n(context) sets up the process's cookie store, so the cookies a server sets are
// kept and sent again by every HTTP request of the network stand-ins (java.net's CookieHandler).
package anetwork.channel.cookie;

import android.content.Context;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public final class a_2 {
    private a_2() {
    }

    public static synchronized void n(Context context) {
        if (!(CookieHandler.getDefault() instanceof CookieManager)) {
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        }
    }
}
