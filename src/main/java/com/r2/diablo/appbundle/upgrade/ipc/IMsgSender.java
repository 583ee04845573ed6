/*
 * Shared contract for DefaultMsgSender and IPCManager, plus the bundle keys they and IpcMsgBroker
 * agree on. execute is fire-and-forget with an optional callback, while executeSync returns a
 * result bundle.
 */
package com.r2.diablo.appbundle.upgrade.ipc;

import android.os.Bundle;

import androidx.annotation.StringDef;

/**
 * 多进程、单进程通信的发送接口
 */
public interface IMsgSender {
    String TYPE_MESSAGE = "message";
    String TYPE_NOTIFICATION = "notification";

    String BUNDLE_MESSAGE_ID = "message_id";
    String BUNDLE_NOTIFICATION_ID = "notification_id";
    String BUNDLE_IS_SYNC = "isSync";

    @StringDef({TYPE_MESSAGE, TYPE_NOTIFICATION})
    @interface Type {
        String TYPE_MESSAGE = "message";
        String TYPE_NOTIFICATION = "notification";
    }

    boolean execute(@Type String type, IMsgCallback callback, Bundle bundle);

    Bundle executeSync(@Type String type, Bundle bundle);
}
