/*
 * Pairs a plugin version name with the class loader that holds its code, and orders dotted version
 * strings part by part. The comparison pads the shorter version with "0" parts, so trailing zeros
 * never change the result.
 */
package com.norrirel.dynamicloader;

/** One loaded plugin version and the class loader that holds its code. */
public class VersionInfo {

    public final String versionName;
    private final ClassLoader mClassLoader;

    public VersionInfo(String versionName, ClassLoader classLoader) {
        this.versionName = versionName;
        mClassLoader = classLoader;
    }

    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    /**
     * Compares dotted versions part by part as numbers ("1.10" > "1.9"; a missing part counts as
     * 0); a part that is not a number compares as text.
     */
    public static int compareStringVersion(String v1, String v2) {
        // A null version splits into no parts, so it compares like "0". For example, null against
        // "0.0" compares "0" with "0" twice and returns 0.
        String[] a = v1 == null ? new String[0] : v1.split("\\.");
        String[] b = v2 == null ? new String[0] : v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Padding with "0" makes "1.2" and "1.2.0" equal, because the third parts compare as 0
            // and 0.
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            int r;
            try {
                r = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } catch (NumberFormatException e) {
                // This is reached when either part fails to parse. For "1.a" against "1.10", the
                // second parts compare "a" with "10" as text, and 'a' is after '1', so the result
                // is positive.
                r = x.compareTo(y);
            }
            if (r != 0) {
                return r;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return versionName;
    }
}
