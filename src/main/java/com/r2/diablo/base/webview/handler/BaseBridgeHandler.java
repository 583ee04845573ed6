/*
 * Holds a handler's name, method list and inner-observer flag, all fixed at construction from a
 * Builder; DiablobaseWebView registers the handler under each listed method. The default
 * handleSync returns null, so a subclass that overrides neither path fails every async call.
 */
package com.r2.diablo.base.webview.handler;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.base.webview.IWVBridgeSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A bridge handler named by its Builder (handler name and the methods it answers). Subclasses
 * override handleSync and/or handleAsync; an async call they don't take runs handleSync and hands
 * its result to the callback.
 */
public class BaseBridgeHandler implements IWVBridgeHandler {

    private final String handleName;
    private final List<String> methods;
    private final boolean innerObserver;

    public BaseBridgeHandler(Builder builder) {
        this.handleName = builder.handleName;
        // Copied and wrapped, so adding methods to the builder later never changes the handler,
        // and callers cannot change the list.
        this.methods = Collections.unmodifiableList(new ArrayList<>(builder.methods));
        this.innerObserver = builder.innerObserver;
    }

    public String getHandleName() {
        return handleName;
    }

    public List<String> getMethods() {
        return methods;
    }

    public boolean isInnerObserver() {
        return innerObserver;
    }

    @Override
    public String handleSync(@NonNull IWVBridgeSource source, String name, JSONObject jsonObject) {
        return null;
    }

    @Override
    public void handleAsync(@NonNull IWVBridgeSource source, String name, JSONObject jsonObject, Callback callback) {
        String result = handleSync(source, name, jsonObject);
        if (callback != null) {
            // Success means a non-null result: handleSync returning "" is a success with "", while
            // null is a failure with null data. A null callback just drops the result.
            callback.onHandlerCallback(result != null, name, result);
        }
    }

    public static class Builder {
        private String handleName;
        private final List<String> methods = new ArrayList<>();
        private boolean innerObserver;

        public Builder setHandleName(String handleName) {
            this.handleName = handleName;
            return this;
        }

        public Builder addMethod(String method) {
            // Adding "a" twice keeps one "a", so a handler never lists a method twice.
            if (!methods.contains(method)) {
                methods.add(method);
            }
            return this;
        }

        public Builder setInnerObserver(boolean innerObserver) {
            this.innerObserver = innerObserver;
            return this;
        }
    }
}
