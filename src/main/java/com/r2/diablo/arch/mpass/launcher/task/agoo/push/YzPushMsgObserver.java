/*
 * Listens for cloud messages and parses each one's module data as JSON. When the "type" is "001"
 * and a "data" field is present, it builds a PushMsg and records a receive stat. It then hands the
 * result and the module name to PushMsgManager for storage and display.
 */
package com.r2.diablo.arch.mpass.launcher.task.agoo.push;

import android.text.TextUtils;

import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.arch.mpass.launcher.task.agoo.push.pojo.PushMsg;
import com.r2.diablo.arch.mpass.launcher.task.agoo.push.stat.PushStat;
import com.r2.diablo.base.cloudmessage.IAgooMsgObserver;
import com.r2.diablo.base.cloudmessage.model.AgooMessage;

import org.json.JSONObject;

public class YzPushMsgObserver implements IAgooMsgObserver {

    private static final String TAG = "YzPushMsgObserver";

    public static final String PUSH_MSG_TYPE = "001";

    public static YzPushMsgObserver getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void onMessage(AgooMessage agooMessage) {
        // A message with an empty module or empty data is dropped here without logging.
        if (TextUtils.isEmpty(agooMessage.module) || TextUtils.isEmpty(agooMessage.moduleData)) {
            return;
        }
        PushMsg pushMsg = null;
        try {
            JSONObject messageObject = new JSONObject(agooMessage.moduleData);
            String pushMessageType = messageObject.optString("type");
            if (PUSH_MSG_TYPE.equals(pushMessageType) && messageObject.has("data")) {
                String pushMessageData = messageObject.optString("data");
                pushMsg = PushMsg.parse(agooMessage, pushMessageType, pushMessageData);
                if (pushMsg != null) {
                    PushStat.statReceive(pushMsg.buildStatMap());
                }
            }
        } catch (Throwable e) {
            L.e(e);
        }
        // Every message that passed the empty check is logged, whether or not it parsed.
        L.i("YzPushMsgObserver#messageType=%s, messageData=%s", agooMessage.module, agooMessage.moduleData);
        // Called even when pushMsg is null (wrong type, no data, or a parse failure);
        // commitPushMsg then returns at once.
        PushMsgManager.getInstance().commitPushMsg(agooMessage.module, pushMsg);
    }

    public static class InstanceHolder {
        private static final YzPushMsgObserver INSTANCE = new YzPushMsgObserver();

        private InstanceHolder() {
        }
    }

}
