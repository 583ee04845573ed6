// Stand-in for the AppMonitor SDK's com.alibaba.mtl.appmonitor.AppMonitor (outside SDK, not served).
// Its uploads to the analytics back end have no place here: registering and committing do nothing.
package com.alibaba.mtl.appmonitor;

import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

public class AppMonitor {

    public static void register(String module, String monitorPoint, MeasureSet measures, DimensionSet dimensions) {
    }

    public static class Stat {
        public static void commit(String module, String monitorPoint, DimensionValueSet dimensionValues,
                                  MeasureValueSet measureValues) {
        }
    }

    public static class Alarm {
        public static void commitSuccess(String module, String monitorPoint, String arg) {
        }

        public static void commitFail(String module, String monitorPoint, String arg, String errorCode,
                                      String errorMsg) {
        }
    }

    public static class Counter {
        public static void commit(String module, String monitorPoint, String arg, double value) {
        }
    }
}
