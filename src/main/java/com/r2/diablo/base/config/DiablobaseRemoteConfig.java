package com.r2.diablo.base.config;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.components.EventBus;
import com.r2.diablo.base.events.Event;
import com.r2.diablo.base.monitor.DiablobaseMonitor;
import com.taobao.orange.OrangeConfig;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

/**
 * remote config.
 */
public class DiablobaseRemoteConfig {
    private Context context;
    private EventBus mEventBus;

    private String mNameSpaceSection;
    private Map<String, String> mConfigs;

    /**
     * Base values read by getABValue. registerAbConfig writes a key here only once, while
     * updateAbConfig overwrites it.
     */
    private Map<String, String> mConfigMaps = new ConcurrentHashMap<String, String>();
    /**
     * Holds AB-replaced values. A key present both here and in mConfigMaps counts as an AB hit.
     */
    private Map<String, String> mConfigABMaps = new ConcurrentHashMap<String, String>();
    private Map<String, String> mFilterAbTestIdMaps = new ConcurrentHashMap<String, String>();
    private Map<String, String> mFilterAbExpIdMaps = new ConcurrentHashMap<String, String>();

    /**
     * Parsed values keyed by config key alone. Entries are weak, so a collected value is parsed
     * again on the next read. update(Map) clears every entry.
     */
    private Map<String, WeakReference<Object>> mObjectMap = new ConcurrentHashMap<>();

    public DiablobaseRemoteConfig(@Nonnull Context context, EventBus eventBus, String namespace) {
        this.context = context;
        mEventBus = eventBus;
        mNameSpaceSection = namespace;
    }

    /**
     * Get {@link DiablobaseRemoteConfig} instance for {@link RemoteConfigComponent#AB_DEFAULT_CONFIG_NAMESPACE}  namespace.
     *
     * @return {@link DiablobaseRemoteConfig} instance.
     */
    @Nonnull
    public static DiablobaseRemoteConfig getAbInstance() {
        // Updates to this namespace go through updateAbConfig, so its values land in the AB base
        // map and not in the plain config map.
        DiablobaseRemoteConfig remoteConfig = DiablobaseApp.getInstance().get(RemoteConfigComponent.class).get(RemoteConfigComponent.AB_DEFAULT_CONFIG_NAMESPACE);
        return remoteConfig;
    }

    /**
     * 获取缓存数据
     */
    private <T> T getCache(String key) {
        T value = null;
        WeakReference<Object> reference = mObjectMap.get(key);
        if (reference != null && reference.get() != null) {
            value = (T) reference.get();
        }
        return value;
    }

    /**
     * 设置缓存数据
     */
    private void setCache(String key, Object value) {
        if (value != null) {
            mObjectMap.put(key, new WeakReference<Object>(value));
        }
    }


    /**
     * Get {@link DiablobaseRemoteConfig} instance for {@link DiablobaseApp#getOptions} remoteConfig.
     *
     * @return {@link DiablobaseRemoteConfig} instance.
     */
    @Nonnull
    public static DiablobaseRemoteConfig getInstance() {
        return getInstance(DiablobaseApp.getInstance());
    }

    /**
     * Get {@link DiablobaseRemoteConfig} instance for provided namespace.
     *
     * @return {@link DiablobaseRemoteConfig} instance.
     */
    @Nonnull
    public static DiablobaseRemoteConfig getInstance(String namespace) {
        return DiablobaseApp.getInstance().get(RemoteConfigComponent.class).get(namespace);
    }

    /**
     * Get {@link DiablobaseRemoteConfig} instance for provided {@link DiablobaseApp}.
     *
     * @return {@link DiablobaseRemoteConfig} instance.
     */
    @Nonnull
    public static DiablobaseRemoteConfig getInstance(@Nonnull DiablobaseApp app) {
        return app.get(RemoteConfigComponent.class).getDefault();
    }

    /**
     * 增加AB替换后的配置项.
     */
    public void addAbConfigPair(String key, String value) {
        mConfigMaps.put(key, value);
    }

    /**
     * 获取AB替换后的配置项如果配置中心有正确配置的AB实验配置，则查询它的返回值.
     *
     * @param key 配置key
     * @return AB value, the plain config value, or an empty string when the key is unknown
     */
    public String getABValue(String key) {
        // An AB hit needs the key in both maps. Every hit publishes a ConfigABHitEvent, so each
        // read is reported again.
        if (mConfigMaps.containsKey(key) && mConfigABMaps.containsKey(key)) {
            String abTestId = mFilterAbTestIdMaps.get(key);
            String abExpId = mFilterAbExpIdMaps.get(key);
            String defValue = mConfigMaps.get(key);
            String value = mConfigABMaps.get(key);
            mEventBus.publish(new Event<>(ConfigABHitEvent.class, new ConfigABHitEvent(key, defValue, value, abTestId, abExpId)));
            return value;
        } else {
            // An unknown key gives "" and no event.
            return mConfigMaps.containsKey(key) ? mConfigMaps.get(key) : "";
        }
    }

    /**
     * 获取AB替换后的配置项, 不存在时返回 defValue.
     *
     * @param key      配置key
     * @param defValue default value
     * @return AB value, the plain config value, or defValue when the key is unknown
     */
    public String getABValue(String key, String defValue) {
        if (mConfigMaps.containsKey(key) && mConfigABMaps.containsKey(key)) {
            String abTestId = mFilterAbTestIdMaps.get(key);
            String abExpId = mFilterAbExpIdMaps.get(key);
            String value = mConfigABMaps.get(key);
            // Unlike the one-argument overload, the event carries the caller's defValue, not the
            // stored base value.
            mEventBus.publish(new Event<>(ConfigABHitEvent.class, new ConfigABHitEvent(key, defValue, value, abTestId, abExpId)));
            return value;
        } else {
            return mConfigMaps.containsKey(key) ? mConfigMaps.get(key) : defValue;
        }
    }

    /**
     * 获取所有的配置.
     */
    public Map getAllConfigs() {
        Map realMapTemp;
        if (mConfigs == null) {
            // Before the first lookup the namespace is read straight from OrangeConfig and not
            // kept in mConfigs.
            realMapTemp = OrangeConfig.getInstance().getConfigs(mNameSpaceSection);
        } else {
            // Once loaded, callers get a HashMap copy, so changes they make never reach mConfigs.
            realMapTemp = new HashMap<>(mConfigs);
        }
        return realMapTemp;
    }

    /**
     * Return the config parameter value for the supplied key.
     *
     * @param key The key corresponds to the parameter key for which the value is
     *            returned. Keys are case sensitive.
     * @return The parameter value for the supplied key or defValue for default value.
     * @see DiablobaseRemoteConfig#DiablobaseRemoteConfig
     */
    public <T> T getValue(String key, @NonNull T defValue) {

        // The cache ignores type, so the same key should always be read with the same type. An
        // earlier read with another type returns that cached object.
        T result = getCache(key);
        if (result != null) return result;

        String value = getValue(key, (String) null);
        try {
            if (!TextUtils.isEmpty(value)) {
                Class clazz = defValue.getClass();
                if (clazz == String.class) {
                    result = (T) value;
                } else if (clazz == int.class || clazz == Integer.class) {
                    result = (T) Integer.valueOf(value);
                } else if (clazz == short.class || clazz == Short.class) {
                    result = (T) Short.valueOf(value);
                } else if (clazz == long.class || clazz == Long.class) {
                    result = (T) Long.valueOf(value);
                } else if (clazz == float.class || clazz == Float.class) {
                    result = (T) Float.valueOf(value);
                } else if (clazz == double.class || clazz == Double.class) {
                    result = (T) Double.valueOf(value);
                } else if (clazz == boolean.class || clazz == Boolean.class) {
                    // Any text other than "true", in any case, gives false.
                    result = (T) Boolean.valueOf(value);
                } else {
                    // Other types go to the class-based overload, which also falls back to a new
                    // instance of defValue's class.
                    result = (T) getValue(key, clazz);
                }
            }
        } catch (Throwable e) {
            L.e(e);
        } finally {
            if (result != null) {
                setCache(key, result);
            }
        }
        // the default value is returned but never cached
        return result != null ? result : defValue;
    }

    /**
     * Return the config parameter value for the supplied key.
     *
     * @param key The key corresponds to the parameter key for which the value is
     *            returned. Keys are case sensitive.
     * @return The parameter value for the supplied key or a new instance of clazz.
     * @see DiablobaseRemoteConfig#DiablobaseRemoteConfig
     */
    @Nullable
    public <T> T getValue(String key, Class<T> clazz) {
        return getValue(key, clazz, null);
    }

    /**
     * Return the config parameter value for the supplied key.
     *
     * @param key The key corresponds to the parameter key for which the value is
     *            returned. Keys are case sensitive.
     * @return The parameter value for the supplied key or defValue for default value.
     * @see DiablobaseRemoteConfig#DiablobaseRemoteConfig
     */
    @Nullable
    public <T> T getValue(String key, Class<T> clazz, T defValue) {

        T result = getCache(key);
        if (result != null) return result;

        String value = getValue(key, (String) null);

        if (IConfigParser.class.isAssignableFrom(clazz)) {
            try {
                JSONObject jsonObject = JSON.parseObject(value);
                if (jsonObject != null) {
                    // A supplied defValue serves as the parser itself. Otherwise the class needs a
                    // no-argument constructor.
                    IConfigParser parser = defValue == null ? (IConfigParser) clazz.newInstance() : (IConfigParser) defValue;
                    result = (T) parser.parse(jsonObject);
                }
            } catch (Throwable throwable) {
                L.e(throwable);
            }
        }

        // Used when the type is no IConfigParser, or when its parser gave null.
        if (result == null) {
            if (!TextUtils.isEmpty(value)) {
                try {
                    result = JSON.parseObject(value, clazz);
                } catch (Throwable throwable) {
                    L.e(throwable);
                }
            }
        }

        if (result == null) {
            try {
                // Throws for classes without a no-argument constructor. This is logged, and null
                // is returned.
                result = defValue == null ? clazz.newInstance() : defValue;
            } catch (Throwable throwable) {
                L.e(throwable);
            }
        }

        // Unlike getValue(key, defValue), a defValue or fresh instance is cached here too. Later
        // reads return it until the next update(Map) or until it is collected.
        if (result != null) {
            setCache(key, result);
        }
        return result;
    }

    private String getValue(String key, String defValue) {
        // Loaded lazily on first read and kept until update(Map) replaces it. A null result from
        // OrangeConfig is retried on the next read.
        if (mConfigs == null) {
            mConfigs = OrangeConfig.getInstance().getConfigs(mNameSpaceSection);
        }
        if (mConfigs != null && mConfigs.containsKey(key)) {
            return mConfigs.get(key);
        } else {
            return defValue;
        }
    }

    /**
     * initialize.
     */
    public void initialize() {
        // Failures never propagate. They are only reported to the monitors under "ConfigInit" with
        // code "-1".
        long start = System.currentTimeMillis();
        try {
            DiablobaseApp.getInstance().get(RemoteConfigComponent.class).init();
            if (DiablobaseMonitor.getInstance().getPerformanceMonitor() != null) {
                DiablobaseMonitor.getInstance().getPerformanceMonitor().didComponentInitAtTime(
                        "ConfigInit", true, start, System.currentTimeMillis());
            }
        } catch (Exception exception) {
            if (DiablobaseMonitor.getInstance().getPerformanceMonitor() != null) {
                DiablobaseMonitor.getInstance().getPerformanceMonitor().didComponentInitAtTime(
                        "ConfigInit", false, start, System.currentTimeMillis());
            }
            if (DiablobaseMonitor.getInstance().getErrorMonitor() != null) {
                DiablobaseMonitor.getInstance().getErrorMonitor().didOccurComponentInitError(
                        "ConfigInit",
                        "-1",
                        exception.getLocalizedMessage());
            }
        }
    }

    /**
     * Register ab config.
     */
    public void registerAbConfig(String key, String value, String testId, String expId) {
        // Only the first registration sets the base value. Later ones replace just the AB value
        // and the test and experiment ids.
        if (!mConfigMaps.containsKey(key)) {
            mConfigMaps.put(key, value);
        }
        mConfigABMaps.put(key, value);
        mFilterAbTestIdMaps.put(key, testId);
        mFilterAbExpIdMaps.put(key, expId);
    }

    /**
     * 更新 DiablobaseRemoteConfig 的配置
     */
    public synchronized void update() {
        DiablobaseApp.getInstance().get(RemoteConfigComponent.class).updateDefault();
    }

    /**
     * 更新指定 namespace 的配置
     */
    public synchronized void update(String namespace) {
        DiablobaseApp.getInstance().get(RemoteConfigComponent.class).update(namespace);
    }

    /**
     * put ab config pairs.
     */
    public void updateAbConfig(Map<String, String> map) {
        // Writes base values only. Keys never passed to registerAbConfig are served as plain
        // values with no hit event.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            addAbConfigPair(entry.getKey(), entry.getValue());
        }
    }

    /**
     * update config.
     */
    public synchronized void update(Map<String, String> map) {
        //update & clear cache
        mObjectMap.clear();
        // The cache is cleared before the map is swapped, so parsed objects from the old config
        // are not served for the new one.
        mConfigs = map;
    }

}
