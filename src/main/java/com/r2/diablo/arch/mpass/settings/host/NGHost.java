/*
 * Represents one named service whose host address differs per environment, and tells registered
 * observers when its active environment switches. Construction picks the starting environment from
 * debug tools or app options, stores the given host for it, overlays per-environment hosts from
 * HostConfig, lists the instance in HOST_CONFIG and then restores any environment saved in Prefs
 * under its name. Only setEnv reassigns mEnv; it persists the choice and calls notifyHostChanged.
 * getHost reads the host for the current environment on each call.
 */
package com.r2.diablo.arch.mpass.settings.host;

import android.content.Context;
import android.database.Observable;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.arch.mpass.settings.DevTool;
import com.r2.diablo.arch.mpass.settings.Prefs;
import com.r2.diablo.base.DiablobaseApp;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NGHost extends Observable<Observer<NGHost>> implements Cloneable {
    private static final String HTTP_PREFIX = "http://";

    // 业务接口
    public static final int HOST_TYPE_BIZ = 0;
    // 系统接口
    public static final int HOST_TYPE_SYS = 1;
    // 日志
    public static final int HOST_TYPE_LOG = 2;
    // 上报接口
    public static final int HOST_TYPE_NOTIFY = 3;
    // 数据统计接口
    public static final int HOST_TYPE_STAT = 4;
    // 查询类接口
    public static final int HOST_TYPE_CHECK = 5;

    public static final NGHost MTOP_SERVICE = new NGHost("MTOP服务", "api.example");

    public static final NGHost H5_SERVICE = new NGHost("H5服务", "http://h5.example");
    
    /**
     * Built after MTOP_SERVICE and H5_SERVICE, so it is still null while their constructors run
     * loadConfig; the static block below adds those two instead.
     */
    public static final List<NGHost> HOST_CONFIG = new CopyOnWriteArrayList<>();

    static {
        HOST_CONFIG.add(MTOP_SERVICE);
        HOST_CONFIG.add(H5_SERVICE);
    }

    private String mName;
    /**
     * Field initializers run before the constructor body, so this default is already set when the
     * constructor stores the given host under it.
     */
    private NGEnv mEnv = NGEnv.valueOf(getDefaultMode());
    private Map<NGEnv, String> mEnvHostMaps = new LinkedHashMap<>();
    private int mTimeout = 30 * 1000;

    private static String sHostConfig;

    private NGHost(String name, String host) {
        this.mName = name;
        put(mEnv, host);
        // Hosts whose name contains either marker get an observer that clears the
        // "cn.uc.gamesdk.background" shared preferences whenever the environment changes.
        if (name.contains("帐号") || name.contains("拉登")) {
            registerObserver(new Observer<NGHost>() {
                @Override
                public void onChanged(@Nullable NGHost o) {
                    EnvironmentSettings.getInstance().getApplication()
                            .getSharedPreferences("cn.uc.gamesdk.background", 0)
                            .edit()
                            .clear()
                            .apply();
                }
            });
        }
        // Failures while loading config or saved state are logged and swallowed, so construction
        // still completes with whatever was set so far.
        try {
            loadConfig(this);
        } catch (Throwable throwable) {
            L.e(throwable);
        }
        if (L.isDebug()) {
            L.d("NGNet#NGHost: %s, NGEnv: %s host: %s", getName(), mEnv.getAlias(), getHost());
        }
    }

    public static NGHost create(String name, String host) {
        return new NGHost(name, host);
    }

    /**
     * Uses the mode stored through DevTool when the app runs in debug and one was set, otherwise
     * the MTOP environment from app options; NGEnv.valueOf(int) turns an unknown mode into ONLINE.
     */
    private int getDefaultMode() {
        final Context context = DiablobaseApp.getInstance().getApplicationContext();
        if (DiablobaseApp.getInstance().getOptions().isDebug()&&DevTool.hasSetEnv(context)){

            return  DevTool.getEnvMode(context);
        }else {
            return  DiablobaseApp.getInstance().getOptions().getMTopEnv();
        }
    }

    private static void loadConfig(final NGHost instance) {
        if (HostConfig.sHostConfigMap.containsKey(instance.mName)) {
            final Map<String, String> hosts = HostConfig.sHostConfigMap.get(instance.mName);
            if (hosts != null) {
                Iterator<Map.Entry<String, String>> iterator = hosts.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    // Keys that are not NGEnv names are skipped, since NGEnv.valueOf(String) would
                    // throw on them.
                    if (NGEnv.contains(entry.getKey())) {
                        instance.put(NGEnv.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                    }
                }
            }
        }
        // The null check covers the two static instances built before the list exists; contains
        // keeps a host from being listed twice.
        if (HOST_CONFIG != null && !HOST_CONFIG.contains(instance)) {
            HOST_CONFIG.add(instance);
        }
        // The saved value defaults to the current environment name, so with nothing stored setEnv
        // sees no change and does nothing.
        String env = Prefs.main().get(instance.getName(), instance.mEnv.name());
        if (!NGEnv.contains(env)){
            return;
        }
        // setEnv tells the observers when the saved environment differs from the current one.
        instance.setEnv(NGEnv.valueOf(env));
    }

    /**
     * Walks the observer list kept by android.database.Observable and passes this host to each.
     */
    private void notifyHostChanged() {
        final Iterator<?> i = mObservers.iterator();
        while (i.hasNext()) {
            Observer observer = (Observer) i.next();
            observer.onChanged(this);
        }
    }

    public Map<NGEnv, String> getConfig() {
        return mEnvHostMaps;
    }

    public NGEnv getEnv() {
        return mEnv;
    }

    public String getHost() {
        String hostUrl = mEnvHostMaps.get(mEnv);
        if (TextUtils.isEmpty(hostUrl) || !hostUrl.contains(":") || !hostUrl.startsWith("http")) {
            return hostUrl;
        }
        if (!TextUtils.isEmpty(Uri.parse(hostUrl).getScheme())) {
            return hostUrl;
        }
        return String.format("%s://%s", "http", hostUrl);
    }

    @Deprecated
    public String getHost(int apiType) {
        String host = mEnvHostMaps.get(mEnv);
        if (!TextUtils.isEmpty(host) && host.startsWith(".")) {
            String prefix;
            switch (apiType) {
                case 0:
                    prefix = "biz";
                    break;
                case 1:
                    prefix = "sys";
                    break;
                case 2:
                    prefix = "log";
                    break;
                case 3:
                    prefix = "notify";
                    break;
                case 4:
                    prefix = "";
                    break;
                case 5:
                    prefix = "check";
                    break;
                default:
                    throw new IllegalArgumentException("Unknown api type:" + apiType);
            }
            host = HTTP_PREFIX + prefix + host;
        }
        L.d("Host#Url: " + host);
        return host;
    }

    public Uri getHostUri() {
        return Uri.parse(getHost());
    }

    public String getName() {
        return mName;
    }

    public int getTimeout() {
        return mTimeout;
    }

    public boolean isPrepare() {
        return mEnv == NGEnv.PREPARE;
    }

    public boolean isTest() {
        return mEnv == NGEnv.TEST || mEnv == NGEnv.TEST_SANDBOX;
    }

    /**
     * Replaces any earlier host for that environment; setEnv refuses environments whose host is
     * null or empty.
     */
    public void put(NGEnv env, String host) {
        mEnvHostMaps.put(env, host);
    }

    /**
     * Ignores the same constant, one sharing its mode, or one with no host here, so observers fire
     * only on an effective change; the new name is saved in Prefs under this host's name for
     * loadConfig to restore later.
     */
    public void setEnv(NGEnv env) {
        if (mEnv == env || mEnv.getMode() == env.getMode()) {
            return;
        }
        if (TextUtils.isEmpty(mEnvHostMaps.get(env))) {
            return;
        }
        mEnv = env;
        Prefs.main().put(getName(), getEnv().name());
        L.d("NGNet#NGHost: %s, NGEnv: %s host: %s", getName(), mEnv.getAlias(), getHost());
        notifyHostChanged();
    }

    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }
}
