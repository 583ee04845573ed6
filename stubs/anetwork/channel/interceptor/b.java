// Stand-in for the Alibaba network library ANet (not served by any registry; its class and member names are the obfuscated ones the app calls): a request interceptor and its chain.
package anetwork.channel.interceptor;

import anet.channel.request.c;

import java.util.concurrent.Future;

public interface b {
    Future intercept(a_2 chain);

    interface a_2 {
        c request();

        anetwork.channel.interceptor.a_2 callback();

        /** Passes the request on to the next interceptor, with the callback that gets its reply. */
        Future a(c request, anetwork.channel.interceptor.a_2 callback);
    }
}
