// Stand-in for ANet's strategy center (obfuscated name anet.channel.strategy.i, not served by any
// registry): it would load the host/IP strategies of the network SDK; here requests go to the
// hosts as named, so initialise only keeps the context.
package anet.channel.strategy;

import android.content.Context;

public final class i {
    private static final i INSTANCE = new i();

    private volatile Context context;

    public static i a() {
        return INSTANCE;
    }

    public void initialize(Context context) {
        this.context = context;
    }

    public boolean isInitialized() {
        return context != null;
    }
}
