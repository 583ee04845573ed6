/*
 * Build fields are copied from the Builder in the private constructor and never change. The
 * volatile fields are the ones set after construction: public setters change the Mtop env, channel
 * id and utdid, and package-private setters let DiablobaseApp.initializeApp fill the uuid, the
 * init start time and the component setup duration; volatile makes a value set on one thread
 * visible on others. Builder setters return the builder for chaining, and each build call
 * snapshots the builder's current values into a new object.
 */
package com.r2.diablo.base;

/**
 * The app's settings for Diablobase, built once (AppOptions) and handed to
 * {@link DiablobaseApp#initializeApp}. Channel id, utdid and Mtop environment can change later
 * (tasks fill them at start); the init times are filled by initializeApp.
 */
public class DiablobaseOptions {
    private final String appKey;
    private final String appName;
    private final String appVersion;
    private final int appVersionCode;
    private final String appBuild;
    private final String buildId;
    private final String projectId;
    private final String applicationId;
    private final String applicationPackageName;
    private final boolean debug;
    private final int monitorStatus;
    private final String mTopOnlineDomain;
    private final String mTopPreDomain;
    private final String mTopDailyDomain;

    /**
     * Starts at the builder's value and is the only build field that can change later, through
     * setMtopEnv.
     */
    private volatile int mTopEnv;
    /**
     * channelId, utdid and uuid stay null until set; nothing here gives them defaults.
     */
    private volatile String channelId;
    private volatile String utdid;
    private volatile String uuid;
    /**
     * Both init times stay 0 until initializeApp sets them.
     */
    private volatile long initStartTime;
    private volatile long initComponentDurationTime;

    private DiablobaseOptions(Builder builder) {
        appKey = builder.appKey;
        appName = builder.appName;
        appVersion = builder.appVersion;
        appVersionCode = builder.appVersionCode;
        appBuild = builder.appBuild;
        buildId = builder.buildId;
        projectId = builder.projectId;
        applicationId = builder.applicationId;
        applicationPackageName = builder.applicationPackageName;
        debug = builder.debug;
        monitorStatus = builder.monitorStatus;
        mTopOnlineDomain = builder.mTopOnlineDomain;
        mTopPreDomain = builder.mTopPreDomain;
        mTopDailyDomain = builder.mTopDailyDomain;
        // Values are copied, so changing the builder afterwards does not touch an options object
        // already built.
        mTopEnv = builder.mTopEnv;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppBuild() {
        return appBuild;
    }

    public String getBuildId() {
        return buildId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getApplicationPackageName() {
        return applicationPackageName;
    }

    public boolean isDebug() {
        return debug;
    }

    /** Non-zero turns the Diablobase monitor reports on. */
    public int getMonitorStatus() {
        return monitorStatus;
    }

    public String getMTopOnlineDomain() {
        return mTopOnlineDomain;
    }

    public String getMTopPreDomain() {
        return mTopPreDomain;
    }

    public String getMTopDailyDomain() {
        return mTopDailyDomain;
    }

    /** The app's own remote config namespace (no builder option names another). */
    public String getRemoteConfig() {
        return "diablobase_config";
    }

    /** 0 online, 1 pre, 2 daily. */
    public int getMTopEnv() {
        return mTopEnv;
    }

    /**
     * No range check: any int is stored as given and read back by getMTopEnv.
     */
    public void setMtopEnv(int mTopEnv) {
        this.mTopEnv = mTopEnv;
    }

    public String getChannelId() {
        return channelId;
    }

    /**
     * Replaces the value outright; null clears it.
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getUtdid() {
        return utdid;
    }

    public void setUtdid(String utdid) {
        this.utdid = utdid;
    }

    /** This installation's id, kept in local storage (set by initializeApp). */
    public String getUuid() {
        return uuid;
    }

    /**
     * Package-private, so only code in com.r2.diablo.base, such as initializeApp, can set it.
     */
    void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /** When initializeApp started, in System.currentTimeMillis() terms. */
    public long getInitStartTime() {
        return initStartTime;
    }

    /**
     * Filled at the start of initializeApp, before the app and its components are built.
     */
    void setInitStartTime(long initStartTime) {
        this.initStartTime = initStartTime;
    }

    /** How long initializeApp took to set up the components, in milliseconds. */
    public long getInitComponentDurationTime() {
        return initComponentDurationTime;
    }

    /**
     * Filled after the eager components are created, as the milliseconds since the start time.
     */
    void setInitComponentDurationTime(long initComponentDurationTime) {
        this.initComponentDurationTime = initComponentDurationTime;
    }

    @Override
    public String toString() {
        // Lists a subset of the fields for logging; strings never set print as null.
        return "DiablobaseOptions{appKey=" + appKey + ", appName=" + appName + ", appVersion=" + appVersion
                + ", appVersionCode=" + appVersionCode + ", buildId=" + buildId + ", applicationId=" + applicationId
                + ", debug=" + debug + ", mTopEnv=" + mTopEnv + ", channelId=" + channelId + "}";
    }

    /**
     * Every field starts at its Java default (null, 0, false), and an unset option reaches the
     * options as that default; e.g. an unset Mtop env of 0 means online by getMTopEnv's numbering.
     */
    public static final class Builder {
        private String appKey;
        private String appName;
        private String appVersion;
        private int appVersionCode;
        private String appBuild;
        private String buildId;
        private String projectId;
        private String applicationId;
        private String applicationPackageName;
        private boolean debug;
        private int monitorStatus;
        private String mTopOnlineDomain;
        private String mTopPreDomain;
        private String mTopDailyDomain;
        private int mTopEnv;

        public Builder setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setAppVersionCode(int appVersionCode) {
            this.appVersionCode = appVersionCode;
            return this;
        }

        public Builder setAppBuild(String appBuild) {
            this.appBuild = appBuild;
            return this;
        }

        public Builder setBuildId(String buildId) {
            this.buildId = buildId;
            return this;
        }

        public Builder setProjectId(String projectId) {
            this.projectId = projectId;
            return this;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApplicationPackageName(String applicationPackageName) {
            this.applicationPackageName = applicationPackageName;
            return this;
        }

        /**
         * Fills the field that isDebug reads.
         */
        public Builder setAppDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setMonitorStatus(int monitorStatus) {
            this.monitorStatus = monitorStatus;
            return this;
        }

        /** The Mtop gateway hosts of the online, pre and daily environments. */
        public Builder setDomain(String online, String pre, String daily) {
            // The three hosts are set together; passing null for one clears it.
            this.mTopOnlineDomain = online;
            this.mTopPreDomain = pre;
            this.mTopDailyDomain = daily;
            return this;
        }

        /**
         * Becomes the starting value of the options' changeable mTopEnv.
         */
        public Builder setMTopEnv(int mTopEnv) {
            this.mTopEnv = mTopEnv;
            return this;
        }

        /**
         * No validation: options left unset, such as appKey or the domains, are built as null.
         */
        public DiablobaseOptions build() {
            return new DiablobaseOptions(this);
        }
    }
}
