/*
 * Reports each split-module operation (download, install, load and so on) to two monitoring sinks:
 * an AppMonitor stat under module "diablo", point "split", and DiabloTechMonitor under the tag.
 * Both commit overloads end in the six-argument one, which registers the dimension and measure
 * schema on first use, then builds one dimension set shared by both sinks. Any exception while
 * reporting is logged and swallowed, so callers never fail because of monitoring.
 */
package com.r2.diablo.middleware.core.monitor;

import android.text.TextUtils;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;
import com.r2.diablo.middleware.core.common.SplitLog;
import com.r2.diablo.sdk.techmonitor.DiabloTechMonitor;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SplitMonitor {

    private static final String MODULE = "diablo";
    private static final String POINT = "split";

    private static final String TAG = "SplitMonitor";

    /**
     * Dimension keys; ALL is the schema registered in init, and commit must fill exactly these
     * keys.
     */
    private interface DIMEN {
        String MODULES = "modules";
        String STATE = "state";
        String SUCCESS = "success";
        String ERROR_CODE = "errorCode";

        String[] ALL = new String[] {MODULES, STATE, SUCCESS, ERROR_CODE};
    }

    private interface MEASURE {
        String COST = "cost";
        String[] ALL  = new String[]{COST};
    }

    public enum State {
        DOWNLOAD_START, DOWNLOAD, INSTALL, UNINSTALL, LOAD, PRE_INSTALL
    }

    /**
     * Set only after registration returns; if register throws, the flag stays false and the next
     * commit tries again.
     */
    private static boolean isInit = false;

    /**
     * @param modules modules
     * @param state execution state
     * @param success execute result
     * @param costTime cost time in ms
     * @param statusCode error code
     */
    public static void commit(Set<String> modules, State state, boolean success, long costTime, int statusCode) {
        // An empty message means the errorMsg entry is never added.
        commit(modules, state, success, costTime, statusCode, "");
    }

    public static void commit(Set<String> modules, State state, boolean success, long costTime, int errorCode, String errorMessage) {
        // init
        try {
            if (!isInit) {
                init();
            }
            // sort module input
            Set<String> finalSortedModule = new TreeSet<>(new Comparator<String>() {
                @Override
                public int compare(String s0, String s1) {
                    return s1.compareTo(s0);
                }
            });
            finalSortedModule.addAll(modules);

            DimensionValueSet dimensionSet = DimensionValueSet.create();
            StringBuilder moduleName = new StringBuilder();
            // The comma goes only between names, so an empty set gives an empty modules value.
            for (Iterator iterator = finalSortedModule.iterator(); iterator.hasNext(); ) {
                moduleName.append((String) iterator.next());
                if (iterator.hasNext())
                    moduleName.append(",");
            }
            dimensionSet.setValue(DIMEN.MODULES, moduleName.toString());
            dimensionSet.setValue(DIMEN.STATE, state.name());
            dimensionSet.setValue(DIMEN.SUCCESS, String.valueOf(success));
            dimensionSet.setValue(DIMEN.ERROR_CODE, String.valueOf(errorCode));

            SplitLog.i(TAG, "modules:<" + moduleName + "> , execute state " + state.name() + ", result is " + success + ", cost time:" + costTime + " ms");

            MeasureValueSet measureValueSet = MeasureValueSet.create();
            measureValueSet.setValue(MEASURE.COST, costTime);
            AppMonitor.Stat.commit(MODULE, POINT, dimensionSet, measureValueSet);

            // The cost measure is copied into the dimension map as a string, so the second sink
            // gets every field as a string.
            Map<String, String> map = dimensionSet.getMap();
            map.put(MEASURE.COST, String.valueOf(costTime));
            // errorMsg is attached only to failures that carry a non-empty message.
            if (!success && !TextUtils.isEmpty(errorMessage)) {
                map.put("errorMsg", errorMessage);
            }
            DiabloTechMonitor.commit(TAG, map);
        } catch (Exception e) {
            SplitLog.e(TAG, "commit error", e);
        }
    }

    /**
     * Registers the schema that every later Stat.commit for this module and point relies on.
     */
    private static void init() {
        DimensionSet dimensionSet = DimensionSet.create(DIMEN.ALL);
        MeasureSet measureSet = MeasureSet.create(MEASURE.ALL);
        AppMonitor.register(MODULE, POINT, measureSet, dimensionSet);
        isInit = true;
    }
}
