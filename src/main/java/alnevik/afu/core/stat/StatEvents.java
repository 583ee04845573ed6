/*
 * Sends analytics events as string maps, preferring a static Map-taking method found by reflection
 * on the app's Application class and otherwise falling back to the StatReporter held by
 * StatReporterProvider. findReportMethod must run first for the reflective path to be used; until
 * then, or if it finds nothing, reportMap goes to the provider. reportAction builds the map with
 * buildParams and hands it to reportMap.
 */
package alnevik.afu.core.stat;

import android.app.Application;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import alnevik.afu.core.log.AfuLog;

public class StatEvents {
    /**
     * Key under which buildParams stores the action name in every map it builds.
     */
    private static final String                       actionKey = "afu_action";
    private static       Method                       reportMethod;


    /**
     * Walks up to the topmost subclass of Application and takes a declared static method with a
     * single Map parameter. If several match, the last one listed wins.
     */
    public static void findReportMethod(Application application) {
        try {
            Class<?> clz = application.getClass();
            while (clz.getSuperclass() != null && clz.getSuperclass() != Application.class) {
                clz = clz.getSuperclass();
            }

            Method[] methods = clz.getDeclaredMethods();
            if (methods != null) {
                for (Method method : methods) {
                    Class[] pts = method.getParameterTypes();
                    // Only a parameter declared exactly as Map matches; a static method taking
                    // HashMap or Object is skipped.
                    if (pts != null && pts.length == 1 && pts[0] == Map.class
                            && Modifier.isStatic(method.getModifiers())) {
                        method.setAccessible(true);
                        reportMethod = method;
                    }
                }
            }
        } catch (Throwable e) {
            AfuLog.warn(e);
        }
    }

    public static void reportAction(String action, String... params) {
        Map<String, String> map = buildParams(action, params);
        reportMap(map);
    }

    public static void reportMap(Map<String, String> map) {
        if (map == null || map.size() <= 0) return;
        if (reportMethod != null) {
            try {
                // The receiver argument is ignored when invoking a static method, so the declaring
                // class only fills that slot.
                reportMethod.invoke(reportMethod.getDeclaringClass(), map);
            } catch (Throwable throwable) {
                AfuLog.warn(throwable);
            }
        } else {
            StatReporter reporter = StatReporterProvider.getReporter();
            if (reporter != null) {
                reporter.report(map);
            }
        }
    }

    public static Map<String, String> buildParams(String action, String... params) {
        Map<String, String> map = new HashMap<>();
        map.put(actionKey, action);

        if (params != null) {
            int i = 0;
            // Reads params as key-value pairs: an odd trailing element is dropped, so
            // ("a","1","b") adds only a=1, and a later duplicate key, including afu_action,
            // overwrites the earlier value.
            while (i + 1 < params.length) {
                map.put(params[i], params[i + 1]);
                i += 2;
            }
        }

        return map;
    }

}
