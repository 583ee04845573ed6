/*
 * Static facade that callers use to send messages and notifications, either in-process or across
 * processes. A static initializer picks the sender once. It uses DefaultMsgSender by default,
 * replaced by the IPCManager singleton when the ARanger class loads and the UpgradeManager config
 * reports multi-process support. Each overload builds or fills a bundle with the id under the
 * shared key, adds at most one extra value, and passes it to that sender with the matching type.
 * Only the sync call sets the isSync flag.
 */
package com.r2.diablo.appbundle.upgrade.ipc;

import android.os.Bundle;
import android.os.Parcelable;

import com.r2.diablo.appbundle.upgrade.UpgradeManager;
import com.r2.diablo.arch.library.base.util.ReflectionUtil;

/**
 * Description: 多进程、单进程交互的工具类，根据是否接入ARanger选择具体实现方式，没有ARanger都在单进程运行
 */
public class IpcMsgBroker {

    /**
     * Chosen during class initialization and never reassigned afterwards.
     */
    private static IMsgSender sMsgSender;

    static {
        sMsgSender = new DefaultMsgSender();
        try {
            // Checks only that ARanger is present; a ClassNotFoundException leaves the default
            // sender in place.
            Class.forName("com.taobao.aranger.ARanger");
            // The config is read once here, so a config that changes after this class initializes
            // does not change the sender.
            if (UpgradeManager.getInstance().getConfig() != null && UpgradeManager.getInstance().getConfig().supportMultiProcess()) {
                // Going through getInstance constructs the singleton and its process pipe right
                // now; a null result keeps the default sender.
                IMsgSender loader = (IMsgSender) ReflectionUtil.invokeStatic(IPCManager.class, "getInstance");
                if (loader != null) {
                    sMsgSender = loader;
                }
            }
        } catch (ClassNotFoundException e) {
            // ARanger not present: keep the single-process sender
        }
    }

    /**
     * Returns a fresh bundle holding only the id; the single-value overloads below add one key and
     * value to it.
     */
    public static Bundle buildMessageBundle(String messageId) {
        Bundle bundle = new Bundle();
        bundle.putString(IMsgSender.BUNDLE_MESSAGE_ID, messageId);
        return bundle;
    }

    public static Bundle buildNotificationBundle(String notificationId) {
        Bundle bundle = new Bundle();
        bundle.putString(IMsgSender.BUNDLE_NOTIFICATION_ID, notificationId);
        return bundle;
    }

    public static boolean sendMessage(Bundle bundle) {
        // The result comes from the sender: DefaultMsgSender returns false on every path, while
        // IPCManager returns true when the pipe's handler call went through.
        return sMsgSender.execute(IMsgSender.TYPE_MESSAGE, null, bundle);
    }

    public static boolean sendMessage(String messageId, Bundle bundle) {
        // Bundle.EMPTY is a shared constant, so a new bundle is used rather than writing the id
        // into it.
        if (bundle == null || bundle == Bundle.EMPTY) {
            bundle = new Bundle();
        }
        // Overwrites any id already present; a caller-supplied bundle is modified in place.
        bundle.putString(IMsgSender.BUNDLE_MESSAGE_ID, messageId);
        return sendMessage(bundle);
    }

    public static void sendMessage(String messageId, String key, Parcelable p) {
        Bundle bundle = buildMessageBundle(messageId);
        bundle.putParcelable(key, p);
        sendMessage(bundle);
    }

    public static void sendMessage(String messageId, String key, String value) {
        Bundle bundle = buildMessageBundle(messageId);
        bundle.putString(key, value);
        sendMessage(bundle);
    }

    public static void sendMessage(String messageId, String key, int value) {
        Bundle bundle = buildMessageBundle(messageId);
        bundle.putInt(key, value);
        sendMessage(bundle);
    }

    public static void sendMessage(String messageId, String key, boolean value) {
        Bundle bundle = buildMessageBundle(messageId);
        bundle.putBoolean(key, value);
        sendMessage(bundle);
    }

    public static void sendMessage(String messageId, String key, float value) {
        Bundle bundle = buildMessageBundle(messageId);
        bundle.putFloat(key, value);
        sendMessage(bundle);
    }

    public static void sendMessage(String messageId, String key, long value) {
        Bundle bundle = buildMessageBundle(messageId);
        bundle.putLong(key, value);
        sendMessage(bundle);
    }

    public static boolean sendMessage(Bundle bundle, IMsgCallback callback) {
        return sMsgSender.execute(IMsgSender.TYPE_MESSAGE, callback, bundle);
    }

    public static boolean sendMessage(String messageId, Bundle bundle, IMsgCallback callback) {
        // The bundle must be non-null here, unlike in the two-argument overload above.
        bundle.putString(IMsgSender.BUNDLE_MESSAGE_ID, messageId);
        return sendMessage(bundle, callback);
    }

    public static Bundle sendSyncMessage(String messageId, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString(IMsgSender.BUNDLE_MESSAGE_ID, messageId);
        // Only this path sets isSync, which IPCMessageTransfer checks before returning the
        // broker's sync result.
        bundle.putBoolean(IMsgSender.BUNDLE_IS_SYNC, true);
        // The result can be null, for example for an unknown type or an exception inside
        // IPCManager. It can also be a bundle with ipc_error set to true when the pipe could not
        // reach the handler.
        return sMsgSender.executeSync(IMsgSender.TYPE_MESSAGE, bundle);
    }

    public static void sendNotification(Bundle bundle) {
        // Notifications have no callback or result, so the sender's return value is discarded.
        sMsgSender.execute(IMsgSender.TYPE_NOTIFICATION, null, bundle);
    }

    public static void sendNotification(String notificationId) {
        sMsgSender.execute(IMsgSender.TYPE_NOTIFICATION, null, buildNotificationBundle(notificationId));
    }

    public static void sendNotification(String notificationId, String key, Parcelable p) {
        Bundle bundle = buildNotificationBundle(notificationId);
        bundle.putParcelable(key, p);
        sendNotification(bundle);
    }

    public static void sendNotification(String notificationId, Bundle bundle) {
        // The bundle must be non-null, and the caller's bundle gets the id written into it.
        bundle.putString(IMsgSender.BUNDLE_NOTIFICATION_ID, notificationId);
        sendNotification(bundle);
    }

    public static void sendNotification(String notificationId, String key, String value) {
        Bundle bundle = buildNotificationBundle(notificationId);
        bundle.putString(key, value);
        sendNotification(bundle);
    }

    public static void sendNotification(String notificationId, String key, int value) {
        Bundle bundle = buildNotificationBundle(notificationId);
        bundle.putInt(key, value);
        sendNotification(bundle);
    }

    public static void sendNotification(String notificationId, String key, boolean value) {
        Bundle bundle = buildNotificationBundle(notificationId);
        bundle.putBoolean(key, value);
        sendNotification(bundle);
    }

    public static void sendNotification(String notificationId, String key, float value) {
        Bundle bundle = buildNotificationBundle(notificationId);
        bundle.putFloat(key, value);
        sendNotification(bundle);
    }

    public static void sendNotification(String notificationId, String key, long value) {
        Bundle bundle = buildNotificationBundle(notificationId);
        bundle.putLong(key, value);
        sendNotification(bundle);
    }
}
