// Stand-in for the Motu REST send service (not served by any registry): keeps the app's identity
// for reports; sends nothing (no report back end here).
package com.alibaba.motu.tbrest;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class SendService {
    private static final SendService INSTANCE = new SendService();

    public volatile String appId;
    public volatile String appKey;
    public volatile String appVersion;
    public volatile String channel;
    public volatile String userNick;

    public static SendService getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, String appKey, String appVersion, String channel, String userNick) {
        this.appId = appId;
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.channel = channel;
        this.userNick = userNick;
    }

    public void initOrange(Application application) {
        Log.d("SendService", "orange switches read for " + appId);
    }
}
