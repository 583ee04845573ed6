// Stand-in for AbilityKit's com.taobao.android.abilitykit.utils.KeyHooker (not served by any
// registry): while listening, a window's key events go to the listener first; what it takes
// stops there, the rest goes on to the window's own callback.
package com.taobao.android.abilitykit.utils;

import android.view.KeyEvent;
import android.view.Window;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class KeyHooker {

    public interface IKeyListener {
        boolean dispatchKeyEvent(KeyEvent event);
    }

    private final Window window;
    private final IKeyListener listener;
    private Window.Callback original;

    public KeyHooker(Window window, IKeyListener listener) {
        this.window = window;
        this.listener = listener;
    }

    public void startListening() {
        original = window.getCallback();
        final Window.Callback wrapped = original;
        InvocationHandler handler = (Object proxy, Method method, Object[] args) -> {
            if ("dispatchKeyEvent".equals(method.getName()) && listener.dispatchKeyEvent((KeyEvent) args[0])) {
                return true;
            }
            return method.invoke(wrapped, args);
        };
        window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, handler));
    }

    public void stop() {
        if (original != null) {
            window.setCallback(original);
            original = null;
        }
    }
}
