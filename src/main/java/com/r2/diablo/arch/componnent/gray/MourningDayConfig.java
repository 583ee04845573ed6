/*
 * Holds the gray-mode switch, mode and page-name list in a lazily created singleton. These are
 * filled from a JSON string stored under the MOURNING_DAY_CONFIG key of the OrangeConfig namespace
 * of the same name. init parses the current value once and registers a listener that parses again
 * on each update, rewriting all three fields every time. The static queries combine the fields:
 * nothing applies unless the switch is true. After that, MODE_GLOBAL grays everything and
 * MODE_PAGE grays only listed pages.
 */
package com.r2.diablo.arch.componnent.gray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.orange.OConfigListener;
import com.taobao.orange.OrangeConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MourningDayConfig {

    private static final String MOURNING_DAY_CONFIG = "gray_day";
    private static final String MOURNING_DAY_MODE = "day_mode";
    private static final String MOURNING_DAY_SWITCH = "day_switch";
    private static final String MOURNING_DAY_PAGE_LIST = "gray_vc_name";

    private static final boolean MOURNING_DAY_SWITCH_DEFAULT = false;
    private static final int MODE_PAGE = 2;
    private static final int MODE_DISABLE = -1;
    private static final int MODE_GLOBAL = 1;

    @Deprecated
    private static final int MODE_VIEWS = 3;

    private boolean mMourningDaySwitch = MOURNING_DAY_SWITCH_DEFAULT;
    /**
     * Any mode other than MODE_GLOBAL or MODE_PAGE, including MODE_VIEWS, makes both the global
     * and the page checks return false.
     */
    private int mMourningDayMode = MODE_DISABLE;
    private final List<String> mMourningPages = new ArrayList<>();


    public static boolean enable() {
        MourningDayConfig instance = get();
        if (instance == null) {
            return false;
        }
        return instance.mMourningDaySwitch;
    }


    public static boolean isGlobalWork() {
        if (!enable()) {
            return false;
        }
        MourningDayConfig instance = get();

        return instance != null && instance.mMourningDayMode == MODE_GLOBAL;
    }

    /**
     * 页面模式
     */
    public static boolean isPageWork() {
        if (!enable()) {
            return false;
        }
        MourningDayConfig instance = get();
        return instance != null && instance.mMourningDayMode == MODE_PAGE;
    }

    /**
     * 进入对应页面是 正确PageName
     */
    public static boolean isPageWork(String pageName) {
        if (!enable()) {
            return false;
        }
        MourningDayConfig instance = get();
        // An empty list matches no page. For example, with day_mode 2 and gray_vc_name
        // ["HomeFragment"], isPageWork("HomeFragment") returns true, but with an empty list it
        // returns false.
        if (instance != null
                && instance.mMourningDayMode == MODE_PAGE
                && !instance.mMourningPages.isEmpty()) {
            return instance.mMourningPages.contains(pageName);
        }
        return false;
    }

    public static MourningDayConfig get() {
        return SingleHolder.INSTANCE;
    }


    /**
     * INSTANCE is created when this holder class is first initialized, which happens on the first
     * get() call, and JVM class initialization runs that creation only once.
     */
    public static final class SingleHolder {
        private static MourningDayConfig INSTANCE = new MourningDayConfig();

        private SingleHolder() {
        }
    }

    private MourningDayConfig() {
    }

    /**
     * Each key falls back to its default when it is missing or null. A partial JSON such as
     * {"day_switch":true} therefore resets the mode to MODE_DISABLE and empties the page list
     * instead of keeping the older values.
     */
    private MourningDayConfig parse(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        if (jsonObject.containsKey(MOURNING_DAY_SWITCH)) {
            Boolean daySwitch = jsonObject.getBoolean(MOURNING_DAY_SWITCH);
            this.mMourningDaySwitch = daySwitch != null ? daySwitch : MOURNING_DAY_SWITCH_DEFAULT;
        } else {
            this.mMourningDaySwitch = MOURNING_DAY_SWITCH_DEFAULT;
        }
        if (jsonObject.containsKey(MOURNING_DAY_MODE)) {
            Integer dayMode = jsonObject.getInteger(MOURNING_DAY_MODE);
            this.mMourningDayMode = dayMode != null ? dayMode : MODE_DISABLE;
        } else {
            this.mMourningDayMode = MODE_DISABLE;
        }
        if (jsonObject.containsKey(MOURNING_DAY_PAGE_LIST)) {
            mMourningPages.clear();
            JSONArray array = jsonObject.getJSONArray(MOURNING_DAY_PAGE_LIST);
            if (array != null && array.size() > 0) {
                int size = array.size();
                for (int i = 0; i < size; i++) {
                    // Entries are added as they are, without trimming or removing duplicates, and
                    // are later compared exactly against fragment simple class names.
                    String activityName = array.getString(i);
                    mMourningPages.add(activityName);
                }
            }
        } else {
            mMourningPages.clear();
        }
        return this;
    }


    private MourningDayConfig preParseConfig(Map<String, String> config) {
        // An empty map, or a missing or empty value, leaves the current settings unchanged and
        // returns null.
        if (config != null && !config.isEmpty()) {
            String value = config.get(MOURNING_DAY_CONFIG);
            if (value != null && value.length() != 0) {
                JSONObject object = JSON.parseObject(value);
                return parse(object);
            }
        }
        return null;
    }

    public void init() {
        // The listener is registered before the first read, so updates that arrive after startup
        // are parsed too; on each update it reads the whole namespace again instead of using the
        // map it was passed.
        OrangeConfig.getInstance().registerListener(new String[]{MOURNING_DAY_CONFIG}, new OConfigListener() {
            @Override
            public void onConfigUpdate(String namespace, Map<String, String> arg) {
                Map<String, String> configs = OrangeConfig.getInstance().getConfigs(namespace);
                preParseConfig(configs);

            }
        }, true);
        Map<String, String> configs = OrangeConfig.getInstance().getConfigs(MOURNING_DAY_CONFIG);
        if (configs != null) {
            preParseConfig(configs);
        }
    }


}
