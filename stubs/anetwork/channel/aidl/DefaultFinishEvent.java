// Stand-in for the Alibaba network library ANet (not served by any registry; its class and member names are the obfuscated ones the app calls): the end of a reply.
package anetwork.channel.aidl;

import anet.channel.request.c;

public class DefaultFinishEvent {
    public c request;
    private final int httpCode;
    private final String desc;

    public DefaultFinishEvent(int httpCode, String desc, c request) {
        this.httpCode = httpCode;
        this.desc = desc;
        this.request = request;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getDesc() {
        return desc;
    }
}
