// Stand-in for the Alibaba network library ANet (not served by any registry; its class and member names are the obfuscated ones the app calls): the callback that receives a reply: its code and headers, its data chunks, its end.
package anetwork.channel.interceptor;

import anetwork.channel.aidl.DefaultFinishEvent;

import java.util.List;
import java.util.Map;

public interface a_2 {
    void onResponseCode(int code, Map<String, List<String>> headers);

    /** A data chunk; index counts the chunks from 1. */
    void b(int index, int total, anet.channel.bytes.a_2 data);

    void a(DefaultFinishEvent event);
}
