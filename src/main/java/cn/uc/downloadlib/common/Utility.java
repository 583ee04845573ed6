/*
 * Small HTTP helper that disconnects a connection and does nothing for null.
 */
package cn.uc.downloadlib.common;

import java.net.HttpURLConnection;

public class Utility {
    /** Drops the connection; null is allowed. */
    public static void resetHttpConn(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }
}
