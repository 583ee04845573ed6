// Stand-in for the UC game SDK (not served by any registry): a receiver of SDK events, whose
// methods marked @Subscribe(event = n) the SDK calls for event n.
package cn.gundam.sdk.shell.even;

import java.lang.reflect.Method;

public abstract class SDKEventReceiver {

    /** Calls this receiver's method for the event, if it has one. */
    public final void post(int event, Object... args) {
        for (Method method : getClass().getDeclaredMethods()) {
            Subscribe subscribe = method.getAnnotation(Subscribe.class);
            if (subscribe != null && subscribe.event() == event) {
                try {
                    method.setAccessible(true);
                    method.invoke(this, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
