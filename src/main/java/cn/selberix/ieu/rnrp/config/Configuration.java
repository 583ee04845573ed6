/*
 * Collects the SDK's settings through a Builder and fixes them in an immutable Configuration. Each
 * Builder setter returns the builder so the calls chain, and build copies the current values, so
 * later changes to the builder don't touch an instance already built.
 */
package cn.selberix.ieu.rnrp.config;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * The SDK's settings, made by {@link Builder}: the app context, the MTOP app key, the environment
 * (0 online, 1 pre, 2 daily) and the risk platform's biz id.
 */
public class Configuration {
    private final Application appContext;
    private final String mTopAppKey;
    private final int envMode;
    private final String bizId;

    private Configuration(Builder builder) {
        appContext = builder.appContext;
        mTopAppKey = builder.mTopAppKey;
        envMode = builder.envMode;
        bizId = builder.bizId;
    }

    /** Debug logging follows the app's debuggable flag. */
    public boolean getDebuggable() {
        // Read from the application's flags on each call; with no application it is false.
        return appContext != null && (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public Context getAppContext() {
        return appContext;
    }

    public int getEnvMode() {
        return envMode;
    }

    public String getMTopAppKey() {
        return mTopAppKey;
    }

    public String getBizId() {
        return bizId;
    }

    public static class Builder {
        private Application appContext;
        private String mTopAppKey;
        /**
         * Left unset it stays 0, which is the online environment.
         */
        private int envMode;
        private String bizId;

        public Builder(Application application) {
            appContext = application;
        }

        /**
         * Replaces the application that was given to the constructor.
         */
        public Builder appContext(Application application) {
            appContext = application;
            return this;
        }

        public Builder MTopKey(String appKey) {
            mTopAppKey = appKey;
            return this;
        }

        public Builder envMode(int mode) {
            envMode = mode;
            return this;
        }

        public Builder BizId(String id) {
            bizId = id;
            return this;
        }

        /**
         * Unset strings stay null, and nothing is checked here.
         */
        public Configuration build() {
            return new Configuration(this);
        }
    }
}
