/*
 * Handles a notification request on the receiving side of a ProcessPipe. It turns the bundle's
 * notification id into a framework Notification that carries the whole bundle, and posts it
 * through the FrameworkFacade environment.
 */
package com.r2.diablo.appbundle.upgrade.ipc;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.r2.diablo.appbundle.upgrade.util.AfuLogger;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.arch.componnent.gundamx.core.Notification;

@Keep
public class IPCNotificationTransfer implements IIPCBusiness {
    public static final String BUNDLE_NOTIFICATION_ID = "notification_id";

    @Override
    public Bundle handleBusiness(Bundle bundle, final IIPCCallback callback) {

        String notificationId = bundle.getString(BUNDLE_NOTIFICATION_ID);
        AfuLogger.d("ProcessPipe#IPCNotifyTransfer handleBusiness: %s", notificationId);
        // A missing or empty id sends nothing. The callback is never used, and the result is null
        // in every case.
        if (!TextUtils.isEmpty(notificationId)) {
            Notification notification = Notification.obtain(notificationId);
            notification.bundleData = bundle;
            FrameworkFacade.getInstance().getEnvironment().sendNotification(notification);

        }
        return null;
    }

    @Override
    public IIPCBusiness getBusiness() {
        return this;
    }
}
