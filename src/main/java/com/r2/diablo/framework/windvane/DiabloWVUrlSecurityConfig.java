/*
 * Sorts URLs into security levels by matching them against host lists that are turned into
 * anchored regular expressions. The white, gray, black and third-party lists come from a JSON
 * string read through OrangeConfig under a key; any list the config leaves out falls back to the
 * built-in arrays below. The local list always comes from its built-in array. getDefault and
 * getHijackHelper each build one instance per config key on first use and reuse it afterwards, so
 * config that changes later does not reach an existing instance.
 */
package com.r2.diablo.framework.windvane;

import android.text.TextUtils;

import com.r2.diablo.arch.library.base.log.L;
import com.taobao.orange.OrangeConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiabloWVUrlSecurityConfig {

    /**
     * Returned by calcSecurityLevel; LEVEL_UNKNOWN is only returned for a null or empty URL.
     */
    public final static int LEVEL_SAFE = 1;
    public final static int LEVEL_WARNING = 2;
    public final static int LEVEL_DANGER = 3;
    public final static int LEVEL_UNKNOWN = 4;
    private static final String CONFIG_KEY_HIJACK_SECURITY_URL_CONFIG = "hijack_security_url_config";
    private static final String CONFIG_KEY_SECURITY_URL_CONFIG = "security_url_config";
    /**
     * Always compiled into the local pattern, whatever the remote config says, and also consulted
     * by isUrlInWhiteList as a fallback.
     */
    public static final String[] DEFAULT_LOCAL_WHITE_LIST_HOSTS = new String[]{
            "([\\s\\S]*).aliyuncs.com",
            "([\\s\\S]*).corp-intranet.example",
            "([\\s\\S]*).pay-dev.example",
            "([\\s\\S]*).container-host.example"
    };
    /**
     * Empty, so when the config gives no thirdPartyHost the compiled pattern is null and
     * isUrlInThirdPartyList returns false for every URL; the gray and black defaults behave the
     * same way.
     */
    public final static String[] DEFAULT_THIRD_PARTY_LIST_HOSTS = new String[]{
    };
    /**
     * A wildcard entry such as "([\s\S]*).accel.example" needs a dot before the suffix, so the
     * bare host needs its own plain entry to match too.
     */
    public static final String[] DEFAULT_WHITE_LIST_HOSTS = new String[]{
            "([\\s\\S]*).game-one.example", "([\\s\\S]*).accel.example", "accel.example",
            "([\\s\\S]*).live-stream.example",
            "([\\s\\S]*).game-portal.example",
            "([\\s\\S]*).tmall.com", "([\\s\\S]*).taobao.com", "([\\s\\S]*).trade-market.example", "([\\s\\S]*).ele.me",
            "([\\s\\S]*).aliyuncs.com", "([\\s\\S]*).corp-intranet.example"
    };
    public final static String[] DEFAULT_GRAY_LIST_HOSTS = new String[]{
    };
    public final static String[] DEFAULT_BLACK_LIST_HOSTS = new String[]{
    };
    /**
     * One instance per OrangeConfig key, filled lazily by getHelper and never cleared here.
     */
    private static Map<String, DiabloWVUrlSecurityConfig> sInstanceMap = new ConcurrentHashMap<>();
    private Pattern mBlackUrlPattern;
    private Pattern mGrayUrlPattern;
    private Pattern mWhiteUrlPattern;
    private Pattern mLocalUrlPattern;
    private Pattern mThirdPartyUrlPattern;

    {
        mWhiteUrlPattern = null;
        mThirdPartyUrlPattern = null;
        mGrayUrlPattern = null;
        mBlackUrlPattern = null;
        mLocalUrlPattern = null;
    }

    public DiabloWVUrlSecurityConfig(String whiteUrlPattern, String grayUrlPattern, String blackUrlPattern, String localUrlPattern, String thirdPartyUrlPattern) {
        setupPatterns(whiteUrlPattern, grayUrlPattern, blackUrlPattern, localUrlPattern, thirdPartyUrlPattern);
    }

    /**
     * Returns null for a null or empty array, which leaves that list's Pattern null in
     * setupPatterns.
     */
    public static String compileRegexFromHosts(String[] hosts) {
        if (hosts == null || hosts.length == 0)
            return null;
        StringBuilder sb = new StringBuilder();
        // Optional lowercase http or https scheme, then any number of lowercase subdomain labels,
        // each ending in a dot, before the alternation of hosts.
        sb.append("^((http(s)?):\\/\\/)?([0-9a-z_-]+\\.)*?(");
        for (String host : hosts) {
            // Dots are escaped first and the wildcard is swapped second, so the dot inside the new
            // character class stays literal; "([\s\S]*).foo.example" becomes
            // "([0-9a-zA-Z_.-]*)\.foo\.example".
            host = host.replace(".", "\\.").replace("[\\s\\S]*", "[0-9a-zA-Z_.-]*");
            sb.append('(').append(host).append(')');
            sb.append('|');
        }
        // Drops the trailing '|' left by the loop; the array is known to be non-empty here.
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")(:\\d+)?(\\/\\S*)*(\\?\\S*)?$");
        return sb.toString();
    }

    /**
     * Builds an instance from the OrangeConfig JSON under key; expected shape is an object with
     * optional string arrays whiteHost, grayHost, blackHost and thirdPartyHost.
     */
    private static DiabloWVUrlSecurityConfig createHelper(String key) {
        // An empty default means a missing config takes the else branch and every list uses its
        // built-in hosts.
        final String defaultConfig = OrangeConfig.getInstance()
                .getConfig("WindVane_url_config", key, "");
        String whitePattern = null, thirdPartyPattern = null, grayPattern = null, blackPattern = null;
        // If parsing throws partway, lists already compiled are kept and the rest fall back to
        // defaults below.
        if (!TextUtils.isEmpty(defaultConfig)) {
            try {
                JSONObject json = new JSONObject(defaultConfig);
                JSONArray array;
                array = json.optJSONArray("whiteHost");
                if (array != null && array.length() > 0) {
                    String[] hosts = new String[array.length()];
                    for (int i = 0; i < array.length(); ++i) {
                        hosts[i] = array.getString(i);
                    }
                    whitePattern = DiabloWVUrlSecurityConfig.compileRegexFromHosts(hosts);
                }
                array = json.optJSONArray("grayHost");
                if (array != null && array.length() > 0) {
                    String[] hosts = new String[array.length()];
                    for (int i = 0; i < array.length(); ++i) {
                        hosts[i] = array.getString(i);
                    }
                    grayPattern = DiabloWVUrlSecurityConfig.compileRegexFromHosts(hosts);
                }
                array = json.optJSONArray("blackHost");
                if (array != null && array.length() > 0) {
                    String[] hosts = new String[array.length()];
                    for (int i = 0; i < array.length(); ++i) {
                        hosts[i] = array.getString(i);
                    }
                    blackPattern = DiabloWVUrlSecurityConfig.compileRegexFromHosts(hosts);
                }
                array = json.optJSONArray("thirdPartyHost");
                if (array != null && array.length() > 0) {
                    String[] hosts = new String[array.length()];
                    for (int i = 0; i < array.length(); ++i) {
                        hosts[i] = array.getString(i);
                    }
                    thirdPartyPattern = DiabloWVUrlSecurityConfig.compileRegexFromHosts(hosts);
                }
            } catch (Exception e) {
                L.w("UrlSecurity >> Error on parse default config: %s", defaultConfig);
                L.w(e);
            }
        } else {
            whitePattern = null;
            thirdPartyPattern = null;
            grayPattern = null;
            blackPattern = null;
            L.w("UrlSecurity >> Default config not found!");
        }
        // A list is replaced by defaults only when missing or empty, so a config whiteHost fully
        // replaces the built-in white list rather than adding to it.
        if (whitePattern == null || whitePattern.isEmpty()) {
            whitePattern = DiabloWVUrlSecurityConfig.compileRegexFromHosts(DiabloWVUrlSecurityConfig.DEFAULT_WHITE_LIST_HOSTS);
        }
        if (grayPattern == null || grayPattern.isEmpty()) {
            grayPattern = DiabloWVUrlSecurityConfig.compileRegexFromHosts(DiabloWVUrlSecurityConfig.DEFAULT_GRAY_LIST_HOSTS);
        }
        if (blackPattern == null || blackPattern.isEmpty()) {
            blackPattern = DiabloWVUrlSecurityConfig.compileRegexFromHosts(DiabloWVUrlSecurityConfig.DEFAULT_BLACK_LIST_HOSTS);
        }
        // Local hosts are never read from config.
        String localUrlPattern = DiabloWVUrlSecurityConfig.compileRegexFromHosts(DEFAULT_LOCAL_WHITE_LIST_HOSTS);
        if (thirdPartyPattern == null || thirdPartyPattern.isEmpty()) {
            thirdPartyPattern = DiabloWVUrlSecurityConfig.compileRegexFromHosts(DiabloWVUrlSecurityConfig.DEFAULT_THIRD_PARTY_LIST_HOSTS);
        }
        return new DiabloWVUrlSecurityConfig(whitePattern, grayPattern, blackPattern, localUrlPattern, thirdPartyPattern);
    }

    public static DiabloWVUrlSecurityConfig getDefault() {
        return DiabloWVUrlSecurityConfig.getHelper(DiabloWVUrlSecurityConfig.CONFIG_KEY_SECURITY_URL_CONFIG);
    }

    /**
     * Synchronized so two threads asking for the same key do not both read config and build
     * separate instances; the first one stored wins for the life of the map.
     */
    private synchronized static DiabloWVUrlSecurityConfig getHelper(String key) {
        DiabloWVUrlSecurityConfig helper = sInstanceMap.get(key);
        if (helper == null) {
            helper = createHelper(key);
            sInstanceMap.put(key, helper);
        }
        return helper;
    }

    public static DiabloWVUrlSecurityConfig getHijackHelper() {
        return getHelper(CONFIG_KEY_HIJACK_SECURITY_URL_CONFIG);
    }

    /**
     * A pattern that fails to compile is logged and its field stays null, so that list then
     * matches nothing.
     */
    private void setupPatterns(String whiteUrlPattern, String grayUrlPattern, String blackUrlPattern, String localUrlPattern, String thirdPartyUrlPattern) {
        if (whiteUrlPattern != null) {
            try {
                mWhiteUrlPattern = Pattern.compile(whiteUrlPattern);
            } catch (Exception e) {
                L.w("UrlSecurity >> Fail to compile white list pattern: %s", whiteUrlPattern);
                L.w(e);
            }
        }
        if (localUrlPattern != null) {
            try {
                mLocalUrlPattern = Pattern.compile(localUrlPattern);
            } catch (Exception e) {
                L.w("UrlSecurity >> Fail to compile local white list pattern: %s", localUrlPattern);
                L.w(e);
            }
        }
        if (grayUrlPattern != null) {
            try {
                mGrayUrlPattern = Pattern.compile(grayUrlPattern);
            } catch (Exception e) {
                L.w("UrlSecurity >> Fail to compile gray list pattern: %s", grayUrlPattern);
                L.w(e);
            }
        }
        if (blackUrlPattern != null) {
            try {
                mBlackUrlPattern = Pattern.compile(blackUrlPattern);
            } catch (Exception e) {
                L.w("UrlSecurity >> Fail to compile black list pattern: %s", blackUrlPattern);
                L.w(e);
            }
        }
        if (thirdPartyUrlPattern != null) {
            try {
                mThirdPartyUrlPattern = Pattern.compile(thirdPartyUrlPattern);
            } catch (Exception e) {
                L.w("UrlSecurity >> Fail to compile thirdparty list pattern: %s", thirdPartyUrlPattern);
                L.w(e);
            }
        }
    }

    /**
     * Checks run in order: white (including local) or gray gives LEVEL_SAFE before black is
     * consulted, so a URL matching both the white and black lists is LEVEL_SAFE; anything matching
     * no list is LEVEL_WARNING.
     */
    public int calcSecurityLevel(String url) {
        if (url == null || url.length() == 0) {
            return DiabloWVUrlSecurityConfig.LEVEL_UNKNOWN;
        } else if (isUrlInWhiteList(url) || isUrlInGrayList(url)) {
            return DiabloWVUrlSecurityConfig.LEVEL_SAFE;
        } else if (isUrlInBlackList(url)) {
            return DiabloWVUrlSecurityConfig.LEVEL_DANGER;
        } else {
            return DiabloWVUrlSecurityConfig.LEVEL_WARNING;
        }
    }

    public boolean isSafe(String url) {
        return calcSecurityLevel(url) == DiabloWVUrlSecurityConfig.LEVEL_SAFE;
    }

    public boolean isThirdPartyUrl(String url) {
        return isUrlInThirdPartyList(url);
    }

    /**
     * Consults only the built-in local list, not the configured white list.
     */
    public boolean isTrustedUrl(String url){
        return isUrlInLocalWhiteList(url);
    }

    public boolean isUrlInBlackList(String url) {
        if (url != null && mBlackUrlPattern != null) {
            return mBlackUrlPattern.matcher(url).matches();
        }
        return false;
    }

    public boolean isUrlInGrayList(String url) {
        if (url != null && mGrayUrlPattern != null) {
            return mGrayUrlPattern.matcher(url).matches();
        }
        return false;
    }

    public boolean isUrlInLocalWhiteList(String url){
        if(url!=null && mLocalUrlPattern!=null){
            return mLocalUrlPattern.matcher(url).matches();
        }
        return false;
    }

    public boolean isUrlInThirdPartyList(String url) {
        if (url != null && mThirdPartyUrlPattern != null) {
            return mThirdPartyUrlPattern.matcher(url).matches();
        }
        return false;
    }

    /**
     * Returns true for a match in either the configured white list or the local list.
     */
    public boolean isUrlInWhiteList(String url) {
        if (url != null && mWhiteUrlPattern != null && mWhiteUrlPattern.matcher(url).matches()) {
            return true;
        }

        return isUrlInLocalWhiteList(url);
    }
}
