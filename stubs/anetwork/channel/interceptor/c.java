// Stand-in for the Alibaba network library ANet (not served by any registry; its class and member names are the obfuscated ones the app calls): the registry of request interceptors.
package anetwork.channel.interceptor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class c {
    public static final List<b> INTERCEPTORS = new CopyOnWriteArrayList<>();

    public static void a(b interceptor) {
        INTERCEPTORS.add(interceptor);
    }
}
