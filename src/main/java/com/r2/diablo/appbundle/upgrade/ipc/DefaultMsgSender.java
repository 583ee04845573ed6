/*
 * Delivers messages and notifications inside the current process, with no cross-process hop. A
 * message request reads its id from the bundle and goes to MsgBrokerFacade. It is sent
 * fire-and-forget, or, when a callback is given, as a request whose result is passed to that
 * callback. A notification request is wrapped in a framework Notification and posted through the
 * FrameworkFacade environment. IpcMsgBroker keeps this sender unless multi-process support is
 * switched on.
 */
package com.r2.diablo.appbundle.upgrade.ipc;

import android.os.Bundle;
import android.util.Log;

import com.r2.diablo.appbundle.upgrade.util.AfuLogger;
import com.r2.diablo.arch.component.msgbroker.MsgBrokerFacade;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.arch.componnent.gundamx.core.IResultListener;
import com.r2.diablo.arch.componnent.gundamx.core.Notification;
import com.taobao.aranger.exception.IPCException;

public class DefaultMsgSender implements IMsgSender {
    @Override
    public boolean execute(@Type String type, IMsgCallback callback, Bundle bundle) {

        // The bundle must be non-null on both branches, because getString is called on it
        // directly. A type other than the two constants matches neither branch and does nothing.
        if (TYPE_MESSAGE.equals(type)) {
            String messageId = bundle.getString(BUNDLE_MESSAGE_ID);
            if (callback == null) {
                MsgBrokerFacade.INSTANCE.sendMessage(messageId, bundle);
            } else {
                // Captured only so that a failing callback can log how long the round trip took.
                final long startTime = System.currentTimeMillis();
                MsgBrokerFacade.INSTANCE.sendMessageForResult(messageId, bundle, new IResultListener() {
                    @Override
                    public void onResult(Bundle bundle) {
                        try {
                            callback.onCallback(bundle);
                        } catch (IPCException e) {
                            // An IPCException thrown by the caller's callback is logged with its
                            // stack trace and the elapsed milliseconds, and is not rethrown into
                            // the broker.
                            AfuLogger.e("exception: handleBusiness: %s, costTime: %s",
                                    Log.getStackTraceString(e), (System.currentTimeMillis() - startTime));
                        }
                    }
                });
            }

        } else if (TYPE_NOTIFICATION.equals(type)) {
            Notification notification =
                    Notification.obtain(bundle.getString(BUNDLE_NOTIFICATION_ID));
            // The whole original bundle, id included, travels as the notification's data.
            notification.bundleData = bundle;
            FrameworkFacade.getInstance().getEnvironment()
                    .sendNotification(notification);
        }
        // The result is false on every path, even after a message or notification has been handed
        // off.
        return false;
    }

    @Override
    public Bundle executeSync(@Type String type, Bundle bundle) {
        // Only the message type produces a result. Notifications are posted and null comes back,
        // as it does for an unknown type.
        if (TYPE_MESSAGE.equals(type)) {
            String messageId = bundle.getString(BUNDLE_MESSAGE_ID);
            return MsgBrokerFacade.INSTANCE.sendMessageSync(messageId, bundle);
        } else if (TYPE_NOTIFICATION.equals(type)) {
            Notification notification =
                    Notification.obtain(bundle.getString(BUNDLE_NOTIFICATION_ID));
            notification.bundleData = bundle;
            FrameworkFacade.getInstance().getEnvironment()
                    .sendNotification(notification);
        }
        return null;
    }
}
