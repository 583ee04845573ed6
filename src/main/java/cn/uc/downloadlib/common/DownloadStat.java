/*
 * Carries task statistics as a key with a string value.
 */
package cn.uc.downloadlib.common;

/** A task's statistics: one named value per bean. */
public class DownloadStat {

    public static class DownloadStatBean {
        public final String key;
        public final String value;
        /** Whether the value adds up over a task's run (durations) rather than replacing. */
        public final boolean accumulate;

        public DownloadStatBean(String key, String value) {
            this.key = key;
            this.value = value;
            this.accumulate = false;
        }

        /**
         * Only this constructor can set accumulate; DownloadTask.reportStat then adds the new
         * number to the stored one, so 300 followed by 200 gives "500".
         */
        public DownloadStatBean(String key, long value, boolean accumulate) {
            this.key = key;
            this.value = String.valueOf(value);
            this.accumulate = accumulate;
        }
    }
}
