/*
 * Built only through its Builder, since the constructor is private. build copies the builder's
 * current values into final fields, so a settings object already built never changes when the
 * builder is set again. DiablobaseWebView reads the JS bridge switch, the debug switch and the
 * bridge set from it.
 */
package com.r2.diablo.base.webview;

import com.r2.diablo.base.monitor.BizStatHandler;
import com.r2.diablo.base.webview.handler.IWVBridgeSet;

/**
 * Settings for DiablobaseWebView.initialize: the app's ids, the WindVane switches and the app's
 * bridge set.
 */
public class WebViewSettings {

    private final String appId;
    private final String ttid;
    private final String appTag;
    private final String fileAuthority;
    private final String[] ucsdkappkeySec;
    /**
     * Read by getWVWebView: a new web view gets the DiabloWVApi JavaScript interface only when
     * this is true.
     */
    private final boolean wvJsbridge;
    private final boolean wvDebug;
    /**
     * Null makes initialize use a new DiabloWVBridgeSet.
     */
    private final IWVBridgeSet bridgeSet;

    private WebViewSettings(Builder builder) {
        appId = builder.appId;
        ttid = builder.ttid;
        appTag = builder.appTag;
        fileAuthority = builder.fileAuthority;
        ucsdkappkeySec = builder.ucsdkappkeySec;
        wvJsbridge = builder.wvJsbridge;
        wvDebug = builder.wvDebug;
        bridgeSet = builder.bridgeSet;
    }

    public String getAppId() {
        return appId;
    }

    public String getTtid() {
        return ttid;
    }

    public boolean isWvJsbridge() {
        return wvJsbridge;
    }

    public boolean isWvDebug() {
        return wvDebug;
    }

    public IWVBridgeSet getBridgeSet() {
        return bridgeSet;
    }

    /**
     * Every value starts unset: null for the strings, array and objects, and false for the
     * switches, so a switch left alone is off. Setters return the builder for chaining, and one
     * builder can build several settings.
     */
    public static class Builder {
        private String appId;
        private String ttid;
        private String appTag;
        private String fileAuthority;
        private String[] ucsdkappkeySec;
        private boolean wvJsbridge;
        private boolean wvMonitor;
        private boolean wvDebug;
        private boolean wvPackage;
        private boolean zCache;
        private boolean degradeAliNetwork;
        private boolean uploadService;
        private boolean downloadU4Core;
        private IWVBridgeSet bridgeSet;
        private BizStatHandler bizAcLogStatHandler;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setTtid(String ttid) {
            this.ttid = ttid;
            return this;
        }

        /**
         * Off by default, so pages get no DiabloWVApi interface unless this is set.
         */
        public Builder setWvJsbridge(boolean wvJsbridge) {
            this.wvJsbridge = wvJsbridge;
            return this;
        }

        public Builder setWvMonitor(boolean wvMonitor) {
            this.wvMonitor = wvMonitor;
            return this;
        }

        /**
         * Off by default; when on, initialize enables web content debugging for the app's web
         * views.
         */
        public Builder setWvDebug(boolean wvDebug) {
            this.wvDebug = wvDebug;
            return this;
        }

        public Builder setWvPackage(boolean wvPackage) {
            this.wvPackage = wvPackage;
            return this;
        }

        public Builder setZCache(boolean zCache) {
            this.zCache = zCache;
            return this;
        }

        public Builder setDegradeAliNetwork(boolean degradeAliNetwork) {
            this.degradeAliNetwork = degradeAliNetwork;
            return this;
        }

        public Builder setUploadService(boolean uploadService) {
            this.uploadService = uploadService;
            return this;
        }

        public Builder setDownloadU4Core(boolean downloadU4Core) {
            this.downloadU4Core = downloadU4Core;
            return this;
        }

        public Builder setAppTag(String appTag) {
            this.appTag = appTag;
            return this;
        }

        public Builder setFileAuthority(String fileAuthority) {
            this.fileAuthority = fileAuthority;
            return this;
        }

        public Builder setUcsdkappkeySec(String[] ucsdkappkeySec) {
            this.ucsdkappkeySec = ucsdkappkeySec;
            return this;
        }

        /**
         * This is the set getBridgeSetHandler hands out after initialize; leaving it null gets the
         * module's own DiabloWVBridgeSet.
         */
        public Builder setBridgeSet(IWVBridgeSet bridgeSet) {
            this.bridgeSet = bridgeSet;
            return this;
        }

        public Builder setBizAcLogStatHandler(BizStatHandler bizAcLogStatHandler) {
            this.bizAcLogStatHandler = bizAcLogStatHandler;
            return this;
        }

        /**
         * Each call makes a new settings object from the values set so far.
         */
        public WebViewSettings build() {
            return new WebViewSettings(this);
        }
    }
}
