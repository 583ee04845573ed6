/*
 * Holds the messaging configuration and builds it through the nested Builder. A no-arg Builder
 * fills the agoo key, secret, ttid and package name from DiablobaseLocalStorage, and setters can
 * then override them. build() writes the key, secret and ttid back to storage before creating the
 * settings, so the next no-arg Builder starts from the last built values. The copy Builder starts
 * from an existing settings object instead and shares its map and stat references rather than
 * copying them. After build, only messageStat, observerMap and accsDataListeners can still be
 * replaced.
 */
package com.r2.diablo.base.cloudmessage;

import androidx.annotation.NonNull;

import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.cloudmessage.stat.IMessageStat;
import com.r2.diablo.base.components.Preconditions;
import com.r2.diablo.base.localstorage.DiablobaseLocalStorage;
import com.taobao.accs.base.AccsDataListener;

import java.util.Map;

/**
 * Configurable settings for {@link DiablobaseMesssaging}.
 */
public final class DiablobaseMessagingSettings {

    /**
     * Agoo app key
     */
    @NonNull
    private final String agooAppKey;
    /**
     * Read from, and written back under, the "ttid" storage key by the Builder.
     */
    @NonNull
    private final String ttid;
    /**
     * Filled from the "package_name" storage key by the no-arg Builder.
     */
    @NonNull
    private final String packageName;
    /**
     * Agoo app secret
     */
    private final String agooAppSecret;
    /**
     * 消息统计接口 {@link IMessageStat}
     */
    public IMessageStat messageStat;
    /**
     * Keys are string arrays, and DiablobaseMesssaging.initialize registers the first element of
     * each non-empty key as a private data protocol. Arrays compare by identity, so a new array
     * with the same contents will not find an existing entry.
     */
    public Map<String[], IAgooMsgObserver> observerMap;
    /**
     * Passed unchanged to AgooAdapter.initAgoo by DiablobaseMesssaging.initialize.
     */
    private boolean syncInit;

    public Map<String, AccsDataListener> getAccsDataListeners() {
        return accsDataListeners;
    }

    /**
     * Handed over by reference from the Builder, and it stays null if no setter or copy ever set
     * it.
     */
    public Map<String, AccsDataListener> accsDataListeners;

    /**
     * Unlike the agoo key, secret and ttid, this value is never written to local storage.
     */
    private String uuid;

    /**
     * 绑定的账号 id
     */
    private String bindUserId;

    /**
     * oppo 应用上的 app key
     */
    private String oppoAppKey;

    /**
     * oppo 应用上的 app secret
     */
    private String oppoAppSecret;

    /**
     * Every Builder field is taken by reference, so changes made later to a map held by the
     * Builder also show through these settings.
     */
    private DiablobaseMessagingSettings(@NonNull DiablobaseMessagingSettings.Builder builder) {
        agooAppKey = builder.agooAppKey;
        ttid = builder.ttid;
        agooAppSecret = builder.agooAppSecret;
        packageName = builder.packageName;
        messageStat = builder.messageStat;
        observerMap = builder.observerMap;
        uuid = builder.uuid;
        oppoAppKey = builder.oppoAppKey;
        oppoAppSecret = builder.oppoAppSecret;
        accsDataListeners = builder.accsDataListeners;
        bindUserId = builder.bindUserId;
        syncInit = builder.syncInit;
    }

    /**
     * A builder of {@link DiablobaseMessagingSettings} instances.
     */
    public static final class Builder {
        @NonNull
        public String agooAppKey;
        @NonNull
        public String ttid;
        @NonNull
        public String packageName;
        public String agooAppSecret;
        public IMessageStat messageStat;
        public Map<String[], IAgooMsgObserver> observerMap;
        public String uuid;
        /**
         * 绑定的账号 id
         */
        public String bindUserId;
        /**
         * oppo 应用上的 app key
         */
        public String oppoAppKey;
        /**
         * oppo 应用上的 app secret
         */
        public String oppoAppSecret;
        public Map<String, AccsDataListener> accsDataListeners;
        public boolean syncInit;

        /**
         * Creates a {@link Builder} instance with values loaded from local storage.
         */
        public Builder() {
            // DiablobaseApp must already hold a DiablobaseLocalStorage component, because the
            // lookup result is used at once.
            DiablobaseLocalStorage localStorage = DiablobaseApp.getInstance().get(DiablobaseLocalStorage.class);
            // The values returned here are not checked, so the NonNull fields hold whatever
            // storage yields.
            agooAppKey = localStorage.getString("agoo_app_key");
            ttid = localStorage.getString("ttid");
            agooAppSecret = localStorage.getString("agoo_app_secret");
            packageName = localStorage.getString("package_name");
        }

        @NonNull
        public DiablobaseMessagingSettings build() {

            // 把数据存下来
            DiablobaseLocalStorage localStorage = DiablobaseApp.getInstance().get(DiablobaseLocalStorage.class);
            // Because these values are written back, a later no-arg Builder loads them, and a key
            // set once carries over to builds that never call setAgooAppKey. packageName, uuid and
            // the other fields are not written.
            localStorage.put("agoo_app_key", agooAppKey);
            localStorage.put("agoo_app_secret", agooAppSecret);
            localStorage.put("ttid", ttid);

            // The settings are created only after the storage writes, so if a put throws, no
            // settings object is returned.
            return new DiablobaseMessagingSettings(this);
        }

        public Builder setOppoAppKey(String oppoAppKey) {
            this.oppoAppKey = oppoAppKey;
            return this;
        }

        public Builder setOppoAppSecret(String oppoAppSecret) {
            this.oppoAppSecret = oppoAppSecret;
            return this;
        }

        public boolean isSyncInit() {
            return syncInit;
        }

        /**
         * Builder used to create DiablobaseMessagingSettings with values copied from the given
         * settings instance.
         *
         * @param settings Settings to be used as initial values in the new Builder
         */
        public Builder(@NonNull DiablobaseMessagingSettings settings) {
            // The null check runs on the first use of settings, so a null argument fails with this
            // message before any field is read.
            this.agooAppKey = Preconditions.checkNotNull(settings, "Provided settings must not be null.").agooAppKey;
            this.ttid = settings.ttid;
            this.packageName = settings.packageName;
            this.agooAppSecret = settings.agooAppSecret;
            this.messageStat = settings.messageStat;
            // The new Builder and the source settings share the same map instance.
            this.observerMap = settings.observerMap;
            this.uuid = settings.uuid;
            this.bindUserId = settings.bindUserId;

            this.oppoAppKey = settings.oppoAppKey;
            this.oppoAppSecret = settings.oppoAppSecret;

            this.accsDataListeners = settings.accsDataListeners;
            this.syncInit = settings.syncInit;
        }

        public Map<String, AccsDataListener> getAccsDataListeners() {
            return accsDataListeners;
        }

        public Builder setAccsDataListeners(Map<String, AccsDataListener> accsDataListeners) {
            this.accsDataListeners = accsDataListeners;
            return this;
        }


        /**
         * Sets the agoo app key of the {@link DiablobaseMessagingSettings} instance created by this
         * {@link Builder}
         */
        @NonNull
        public Builder setAgooAppKey(@NonNull String agooAppKey) {
            // This is the only setter that rejects null; the other setters accept it, and build()
            // keeps whatever is held.
            this.agooAppKey = Preconditions.checkNotNull(agooAppKey, "Provided host must not be null.");
            return this;
        }

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public String getUuid() {
            return uuid;
        }

        @NonNull
        public String getAgooAppKey() {
            return agooAppKey;
        }


        public Builder setAgooAppSecret(String agooAppSecret) {
            this.agooAppSecret = agooAppSecret;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }


        public Builder setBindUserId(String bindUserId) {
            this.bindUserId = bindUserId;
            return this;
        }

        public Builder setTtid(String ttid) {
            this.ttid = ttid;
            return this;
        }

        public String getBindUserId() {
            return bindUserId;
        }

        public String getAgooAppSecret() {
            return agooAppSecret;
        }

        public Builder setMessageStat(IMessageStat messageStat) {
            this.messageStat = messageStat;
            return this;
        }

        public IMessageStat getMessageStat() {
            return messageStat;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getTtid() {
            return ttid;
        }

        public Map<String[], IAgooMsgObserver> getObserverMap() {
            return observerMap;
        }

        public Builder setObserverMap(Map<String[], IAgooMsgObserver> observerMap) {
            this.observerMap = observerMap;
            return this;
        }

        public String getOppoAppKey() {
            return oppoAppKey;
        }

        public String getOppoAppSecret() {
            return oppoAppSecret;
        }

        /**
         * On a no-arg Builder this stays false unless set, and every object field that is neither
         * set nor loaded stays null.
         */
        public Builder setSyncInit(boolean syncInit) {
            this.syncInit = syncInit;
            return this;
        }


    }

    public boolean isSyncInit() {
        return syncInit;
    }


    /**
     * This is the only setter on the built settings, so it affects any initialize call made
     * afterwards.
     */
    public void setObserverMap(Map<String[], IAgooMsgObserver> observerMap) {
        this.observerMap = observerMap;
    }

    // Helper methods to get values
    @NonNull
    public String getAgooAppKey() {
        return agooAppKey;
    }

    public IMessageStat getMessageStat() {
        return messageStat;
    }

    public String getAgooAppSecret() {
        return agooAppSecret;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getTtid() {
        return ttid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getOppoAppKey() {
        return oppoAppKey;
    }

    public String getOppoAppSecret() {
        return oppoAppSecret;
    }

    public String getBindUserId() {
        return bindUserId;
    }

    @NonNull
    @Override
    public String toString() {
        // Only the key, ttid and package name are printed; the secret fields are left out.
        return "DiablobaseMessagingSettings{"
                + "agooAppKey="
                + agooAppKey
                + ", ttid="
                + ttid
                + ", packageName="
                + packageName
                + '}';
    }
}
