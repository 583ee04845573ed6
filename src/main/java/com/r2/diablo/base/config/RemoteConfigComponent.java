/*
 * Builds the Orange client settings from the app options and hands out one DiablobaseRemoteConfig
 * per namespace, creating each on first request. init starts Orange and attaches a listener for
 * the default namespace; each update from Orange replaces that instance's config map and publishes
 * a ConfigUpdateEvent. Other namespaces get their listener through update, where values for the AB
 * namespace are merged in as AB pairs instead of replacing the map.
 */
package com.r2.diablo.base.config;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.GuardedBy;
import androidx.annotation.VisibleForTesting;

import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.components.EventBus;
import com.r2.diablo.base.events.Event;
import com.taobao.orange.OConfig;
import com.taobao.orange.OConfigListener;
import com.taobao.orange.OConstant;
import com.taobao.orange.OrangeConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RemoteConfigComponent {

    public final static String AB_DEFAULT_CONFIG_NAMESPACE = "ab_default_config";

    private Context mContext;

    private EventBus mEventBus;

    private OConfig mConfig;

    private String mRemoteConfigSection;

    /**
     * Cached remote config instances, one per namespace.
     */
    @GuardedBy("this")
    private final Map<String, DiablobaseRemoteConfig> frcNamespaceInstances = new HashMap<>();

    public RemoteConfigComponent(DiablobaseApp app, EventBus eventBus) {

        mEventBus = eventBus;

        mContext = app.getApplicationContext();

        // This default namespace gates all listener setup: when it is empty, init registers
        // nothing, updateDefault does nothing, and update registers a listener for no namespace.
        mRemoteConfigSection = app.getOptions().getRemoteConfig();

        // Probe hosts are collected in the order online, pre, daily, skipping empty ones, so with
        // all three empty the array has length zero.
        List<String> pro = new ArrayList<>();
        if (!TextUtils.isEmpty(app.getOptions().getMTopOnlineDomain())) {
            pro.add(app.getOptions().getMTopOnlineDomain());
        }

        if (!TextUtils.isEmpty(app.getOptions().getMTopPreDomain())) {
            pro.add(app.getOptions().getMTopPreDomain());
        }

        if (!TextUtils.isEmpty(app.getOptions().getMTopDailyDomain())) {
            pro.add(app.getOptions().getMTopDailyDomain());
        }

        String[] proArray = pro.toArray(new String[pro.size()]);
        mConfig = new OConfig.Builder()
                .setAppKey(app.getOptions().getAppKey())
                .setAppVersion(app.getOptions().getAppVersion())
                .setEnv(getEnv(app.getOptions().getMTopEnv()))
                .setServerType(OConstant.SERVER.TAOBAO.ordinal())
                .setIndexUpdateMode(OConstant.UPDMODE.O_XMD.ordinal())
                .setProbeHosts(proArray).setTime(0)
                .build();
    }

    /**
     * Returns (and creates if necessary) a remote config instance for the corresponding {@code namespace}.
     * <p>
     * 返回（如有必要，创建）对应命名空间的实例。
     */
    @VisibleForTesting
    public synchronized DiablobaseRemoteConfig get(String namespace) {

        // Instances are created lazily and kept for the component's life, so every caller of one
        // namespace shares the same object and its value cache; the synchronized method keeps two
        // threads from creating two instances.
        if (!frcNamespaceInstances.containsKey(namespace)) {
            DiablobaseRemoteConfig remoteConfig =
                    new DiablobaseRemoteConfig(mContext, mEventBus, namespace);
            frcNamespaceInstances.put(namespace, remoteConfig);
        }
        return frcNamespaceInstances.get(namespace);
    }

    /**
     * Get {@link DiablobaseRemoteConfig} instance for {@link DiablobaseApp#getOptions} remoteConfig.
     *
     * @return {@link DiablobaseRemoteConfig} instance.
     */
    public DiablobaseRemoteConfig getDefault() {
        return get(mRemoteConfigSection);
    }

    /**
     * Maps the numeric environment option to an Orange env mode: 0 is online, 1 prepare, 2 test,
     * and any other value, such as 5, falls back to online.
     */
    public int getEnv(int env) {
        switch (env) {
            case 0:
                return OConstant.ENV.ONLINE.getEnvMode();
            case 1:
                return OConstant.ENV.PREPARE.getEnvMode();
            case 2:
                return OConstant.ENV.TEST.getEnvMode();
            default:
                return OConstant.ENV.ONLINE.getEnvMode();
        }
    }

    public void init() {
        OrangeConfig.getInstance().init(mContext, mConfig);
        L.d("NGConfig#env:%s appKey:%s appVersion:%s", mConfig.env, mConfig.appKey, mConfig.appVersion);
        if (!TextUtils.isEmpty(mRemoteConfigSection)) {
            // On each update the listener rereads the full map for the namespace instead of using
            // the callback's map, swaps it into the default instance with update(Map), which also
            // empties its typed-value cache, and only then publishes the event.
            OrangeConfig.getInstance().registerListener(new String[]{mRemoteConfigSection}, new OConfigListener() {
                @Override
                public void onConfigUpdate(String s, Map<String, String> map) {
                    Map<String, String> realMapTemp = OrangeConfig.getInstance().getConfigs(s);
                    L.i("NGConfig#onConfigUpdate#namespace:%s\targs:%s\t result as shown below", s, map);
                    if (DiablobaseApp.getInstance().getOptions().isDebug()) {
                        for (Map.Entry<String, String> entry : realMapTemp.entrySet()) {
                            L.i("NGConfig#onConfigUpdate#item#:%s = %s", entry.getKey(), entry.getValue());
                        }
                    }
                    getDefault().update(realMapTemp);
                    DiablobaseApp.getInstance().get(EventBus.class).publish(new Event<>(ConfigUpdateEvent.class, new ConfigUpdateEvent(mRemoteConfigSection)));
                }
            }, true);
            // The section equals the default namespace, so this call only requests its configs and
            // does not register a second listener.
            update(mRemoteConfigSection);
        }
    }

    public void update(final String namespace) {
        if (!TextUtils.isEmpty(mRemoteConfigSection)) {
            // The default namespace is skipped because init attaches its listener; each call for
            // any other namespace registers another listener.
            if (!namespace.equals(mRemoteConfigSection)) {
                OrangeConfig.getInstance().registerListener(new String[]{namespace}, new OConfigListener() {
                    @Override
                    public void onConfigUpdate(String s, Map<String, String> map) {
                        Map<String, String> realMapTemp = OrangeConfig.getInstance().getConfigs(s);
                        L.i("NGConfig#onConfigUpdate#namespace:%s\targs:%s\t result as shown below", s, map);
                        if (DiablobaseApp.getInstance().getOptions().isDebug()) {
                            for (Map.Entry<String, String> entry : realMapTemp.entrySet()) {
                                L.i("NGConfig#onConfigUpdate#item#:%s = %s", entry.getKey(), entry.getValue());
                            }
                        }
                        // AB values are added pair by pair without clearing the instance's map or
                        // its cache, so keys missing from a later update keep their old values;
                        // other namespaces have their map replaced whole.
                        if (namespace.equals(AB_DEFAULT_CONFIG_NAMESPACE)) {
                            get(namespace).updateAbConfig(realMapTemp);
                        } else {
                            get(namespace).update(realMapTemp);
                        }
                        DiablobaseApp.getInstance().get(EventBus.class).publish(new Event<>(ConfigUpdateEvent.class, new ConfigUpdateEvent(namespace)));
                    }
                }, true);
            }
        }
        // Runs on every call, even when no default section is set; the returned map is not used
        // here.
        OrangeConfig.getInstance().getConfigs(namespace);
    }

    public void updateDefault() {
        if (!TextUtils.isEmpty(mRemoteConfigSection)) {
            update(mRemoteConfigSection);
        }
    }

}
