/*
 * Installs a Handler.Callback on the handler held in the target's mH field, so messages are
 * inspected before that handler runs them. For two launch message shapes the callback fills the
 * ActivityInfo from the loaded version and drops saved instance state whose afu:version.id tag
 * does not equal the current version tag, the tag ActivityManagerHook writes when an activity
 * stops. For one further message it logs and reports the remote exception text and swallows the
 * message. restore sets the callback field to null.
 */
package alnevik.afu.core.hook;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

import alnevik.afu.core.log.AfuLog;
import alnevik.afu.core.stat.StatEvents;
import alnevik.afu.core.version.VersionInfo2;

public class ActivityThreadHandlerHook implements Hook {

    /**
     * Object whose runtime class declares mH; install and restore both look the field up on that
     * class.
     */
    private final Object target;

    public ActivityThreadHandlerHook(Object target) {
        this.target = target;
    }

    @Override
    public long install(VersionInfo2 version) throws Throwable {
        long start = SystemClock.elapsedRealtime();

        Field handlerField = target.getClass().getDeclaredField("mH");
        handlerField.setAccessible(true);
        Handler handler = (Handler) handlerField.get(target);
        Field callbackField = Handler.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        // Handler.dispatchMessage offers each message to mCallback first, so this callback sees
        // every message before the handler's own handleMessage. Any callback already set is
        // overwritten.
        callbackField.set(handler, new HandlerCallback(handler, version));

        long cost = SystemClock.elapsedRealtime() - start;
        return cost;
    }

    @Override
    public void restore(VersionInfo2 version) {
        try {
            Field handlerField = target.getClass().getDeclaredField("mH");
            handlerField.setAccessible(true);
            Handler handler = (Handler) handlerField.get(target);
            Field callbackField = Handler.class.getDeclaredField("mCallback");
            callbackField.setAccessible(true);
            callbackField.set(handler, null);
        } catch (Throwable e) {
            AfuLog.warn(e);
        }
    }

    @Override
    public String name() {
        return "activity_thread_handler";
    }

    public static class HandlerCallback implements Handler.Callback {

        /**
         * The handler that owns this callback; handleMessage forwards messages to it directly.
         */
        private final Handler handler;
        private final VersionInfo2 version;

        public HandlerCallback(Handler handler, VersionInfo2 version) {
            this.handler = handler;
            this.version = version;
        }

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 159) {
                if (Build.VERSION.SDK_INT >= 28) {
                    // msg.obj is the client transaction; look for its LaunchActivityItem callbacks
                    try {
                        Object transaction = msg.obj;
                        Method method = transaction.getClass().getDeclaredMethod(
                                "getCallbacks");
                        method.setAccessible(true);
                        @SuppressWarnings("unchecked")
                        List<Object> callbackItems = (List<Object>) method
                                .invoke(transaction);
                        // Only exact LaunchActivityItem instances are patched; a null or empty
                        // list is skipped, and any reflective failure is logged without stopping
                        // the message from reaching the handler.
                        if (callbackItems != null && callbackItems.size() > 0) {
                            Class<?> launchActivityItemCls = Class
                                    .forName("android.app.servertransaction.LaunchActivityItem");
                            for (Object item : callbackItems) {
                                if (item.getClass() == launchActivityItemCls) {
                                    Field infoField = launchActivityItemCls
                                            .getDeclaredField("mInfo");
                                    infoField.setAccessible(true);
                                    ActivityInfo info = (ActivityInfo) infoField
                                            .get(item);
                                    // fillComponentInfo's result is not used, so it works on this
                                    // ActivityInfo in place and the launch proceeds with the
                                    // loaded version's info.
                                    version.fillComponentInfo(info);
                                    Field[] fields = item.getClass()
                                            .getDeclaredFields();
                                    // Scans the declared fields by name instead of calling
                                    // getDeclaredField, so a missing mState yields a report
                                    // listing the fields present rather than an exception.
                                    boolean hasState = false;
                                    for (Field f : fields) {
                                        if (TextUtils.equals("mState",
                                                f.getName())) {
                                            clearStaleState(item, f);
                                            hasState = true;
                                        }
                                    }
                                    // Without mState nothing is cleared, so saved state from any
                                    // version is kept for this launch; the field list is reported
                                    // instead.
                                    if (!hasState) {
                                        StatEvents.reportAction(
                                                "afu_activity_state_not_found",
                                                "fields", Arrays
                                                        .asList(fields)
                                                        .toString());
                                    }
                                }
                            }
                        }
                    } catch (Throwable e) {
                        AfuLog.warn(e);
                    }
                }
            } else if (msg.what == 100) {
                try {
                    // In this message shape msg.obj is the record itself, with activityInfo and
                    // state read directly; a missing field throws and is only logged.
                    Class<?> recordCls = msg.obj.getClass();
                    // ActivityClientRecord
                    Field activityInfoField = recordCls
                            .getDeclaredField("activityInfo");
                    activityInfoField.setAccessible(true);
                    ActivityInfo info = (ActivityInfo) activityInfoField
                            .get(msg.obj);
                    version.fillComponentInfo(info);
                    Field stateField = recordCls.getDeclaredField("state");
                    clearStaleState(msg.obj, stateField);
                } catch (Throwable e) {
                    AfuLog.warn(e);
                }
            } else if (msg.what == 134) {
                try {
                    // The text arrives either as a plain String or in the arg1 of a SomeArgs
                    // holder; anything else is ignored. An empty string is logged but not
                    // reported.
                    if (msg.obj instanceof String) {
                        String str = (String) msg.obj;
                        AfuLog.error("RemoteServiceException: " + str);
                        if (!TextUtils.isEmpty(str)) {
                            StatEvents.reportAction(
                                    "afu_remote_exception", "msg",
                                    str);
                        }
                    } else if (msg.obj != null
                            && TextUtils.equals(msg.obj.getClass().getName(),
                            "com.android.internal.os.SomeArgs")) {
                        Field f = msg.obj.getClass().getField("arg1");
                        Object v = f.get(msg.obj);
                        if (v instanceof String) {
                            String str = (String) v;
                            AfuLog.error("RemoteServiceException: "
                                    + str);
                            if (!TextUtils.isEmpty(str)) {
                                StatEvents.reportAction(
                                        "afu_remote_exception", "msg", str);
                            }
                        }
                    }
                } catch (Throwable e) {
                    AfuLog.warn(e);
                }
                // Consumed here; not passed on to the original handler.
                return true;
            }
            // Runs the message on the handler itself and returns true, so dispatchMessage does not
            // call handleMessage a second time. Every message other than the remote exception one
            // reaches the handler this way, including after a failure above.
            handler.handleMessage(msg);
            return true;
        }

        /**
         * Nulls the Bundle held in field f of obj unless its afu:version.id equals the current
         * version tag, so the activity launches without state saved under another version.
         * Example: saved tag "a" and current tag "b" give needClear true and the field is set to
         * null; a Bundle with no tag gives a null saved id, which differs from any non-null
         * current tag, so it is cleared too.
         */
        private void clearStaleState(Object obj, Field f) throws Exception {
            if (f == null) {
                return;
            }
            boolean needClear = true;
            f.setAccessible(true);
            Bundle bundle = (Bundle) f.get(obj);
            if (bundle == null) {
                return;
            }
            // If reading the tag throws, needClear keeps its initial true, the error class and
            // message are reported, and the state is cleared.
            try {
                String savedVersionId = bundle.getString("afu:version.id");
                String versionId = version.getVersionTag();
                AfuLog.debug("launch activity, savedVersionId=" + savedVersionId
                        + ", currentVersionId=" + versionId);
                needClear = !TextUtils.equals(savedVersionId, versionId);
            } catch (Throwable e) {
                AfuLog.warn(e);
                StatEvents.reportAction(
                        "afu_activity_state_error", "cls", e
                                .getClass().getName(), "msg", e
                                .getMessage());
            }
            if (needClear) {
                AfuLog.debug("launch activity, clear savedInstanceState");
                f.set(obj, null);
            }
        }
    }
}
