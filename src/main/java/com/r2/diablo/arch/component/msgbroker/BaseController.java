/*
 * Base class of message-broker controllers. Subclasses must implement handleMessage, while the
 * sync and notification hooks do nothing unless overridden. The environment always comes from the
 * gundamx FrameworkFacade singleton, and sendNotification forwards through it.
 */
package com.r2.diablo.arch.component.msgbroker;

import android.content.Context;
import android.os.Bundle;

import com.r2.diablo.arch.componnent.gundamx.core.Environment;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.arch.componnent.gundamx.core.INotify;
import com.r2.diablo.arch.componnent.gundamx.core.IResultListener;
import com.r2.diablo.arch.componnent.gundamx.core.Notification;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;

/**
 * A controller of the message broker: created on the first message or notification it registered
 * for ({@link RegisterMessages}, gundamx {@code RegisterNotifications}), then kept.
 */
public abstract class BaseController implements INotify {

    /** Called once, right after the broker has created the controller. */
    public void onInit() {
    }

    /** Handles a message sent with sendMessage or sendMessageForResult (listener null for the first). */
    public abstract void handleMessage(String name, Bundle data, IResultListener listener);

    /** Answers a message sent with sendMessageSync; null when it has no answer. */
    public Bundle handleMessageSync(String name, Bundle data) {
        // This default makes sendMessageSync return null to its caller for any controller that
        // does not override it.
        return null;
    }

    /**
     * The broker forwards here every notification the class declared; the default drops them.
     */
    @Override
    public void onNotify(Notification notification) {
    }

    public Environment getEnvironment() {
        return FrameworkFacade.getInstance().getEnvironment();
    }

    public Context getContext() {
        // When gundamx has no environment yet, the application object from EnvironmentSettings
        // serves as the context instead.
        Environment environment = getEnvironment();
        return environment != null ? environment.getApplicationContext()
                : EnvironmentSettings.getInstance().getApplication();
    }

    public void sendNotification(String name, Bundle data) {
        // Requires a gundamx environment: without one, getEnvironment returns null and this call
        // throws NullPointerException.
        getEnvironment().sendNotification(name, data);
    }
}
