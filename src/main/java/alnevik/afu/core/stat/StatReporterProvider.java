/*
 * Keeps one process-wide StatReporter, built once by initReporter from the afu_stat_reporter
 * metadata key; getReporter returns null until then.
 */
package alnevik.afu.core.stat;

import android.content.Context;

import alnevik.afu.core.AfuMetaData;

public class StatReporterProvider {

    private static StatReporter reporter;

    public static StatReporter getReporter() {
        return reporter;
    }

    public static void initReporter(Context context) {
        if (reporter == null) {
            synchronized (StatReporterProvider.class) {
                if (reporter == null) {
                    // The cast throws if the built object does not implement StatReporter.
                    reporter = (StatReporter) AfuMetaData.newInstanceOfKey(context, "afu_stat_reporter");
                }
            }
        }
    }

}
