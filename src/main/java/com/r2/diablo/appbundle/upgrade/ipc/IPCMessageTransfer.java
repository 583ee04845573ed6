/*
 * Handles a message request on the receiving side of a ProcessPipe and forwards it to
 * MsgBrokerFacade in that process. The message id and the isSync flag come from the bundle. Sync
 * requests return the broker's result. Async requests either fire and forget or route the broker's
 * result to the supplied callback.
 */
package com.r2.diablo.appbundle.upgrade.ipc;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.r2.diablo.appbundle.upgrade.util.AfuLogger;
import com.r2.diablo.arch.component.msgbroker.MsgBrokerFacade;
import com.r2.diablo.arch.componnent.gundamx.core.IResultListener;
import com.taobao.aranger.exception.IPCException;

@Keep
public class IPCMessageTransfer implements IIPCBusiness {
    public static final String BUNDLE_MESSAGE_ID = "message_id";
    public static final String BUNDLE_NOTIFICATION_ID = "notification_id";
    public static final String BUNDLE_IS_SYNC = "isSync";

    @Override
    public Bundle handleBusiness(Bundle bundle, final IIPCCallback callback) {
        final long startTime = System.currentTimeMillis();
        final String messageId = bundle.getString(BUNDLE_MESSAGE_ID);
        boolean isSync = bundle.getBoolean(BUNDLE_IS_SYNC);
        AfuLogger.d("ProcessPipe#IPCMessageTransfer handleBusiness: %s", messageId);
        // A missing or empty id skips delivery, and the method returns null.
        if (!TextUtils.isEmpty(messageId)) {
            // isSync is set by IpcMsgBroker.sendSyncMessage and reads as false when it is absent.
            if (isSync) {
                // This is the only path that returns a bundle; ProcessPipe.sendSync hands it back
                // to the caller.
                return MsgBrokerFacade.INSTANCE.sendMessageSync(messageId, bundle);
            } else {
                if (callback == null) {
                    MsgBrokerFacade.INSTANCE.sendMessage(messageId, bundle);
                } else {
                    MsgBrokerFacade.INSTANCE.sendMessageForResult(messageId, bundle, new IResultListener() {
                        @Override
                        public void onResult(Bundle bundle) {
                            try {
                                callback.onCallback(bundle);
                            } catch (IPCException e) {
                                // A failure in the callback is logged with the time elapsed since
                                // handleBusiness started, and is not rethrown to the broker.
                                AfuLogger.e("exception: handleBusiness: %s, costTime: %s",
                                        Log.getStackTraceString(e), (System.currentTimeMillis() - startTime));
                            }
                        }
                    });
                }
            }
        }
        return null;
    }

    @Override
    public IIPCBusiness getBusiness() {
        // Returns this same instance.
        return this;
    }
}
