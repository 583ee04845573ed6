/*
 * Streams the body of a successful HTTP request into a file in 8 KB chunks, reporting the running
 * byte count after each chunk. The connection is always disconnected at the end.
 */
package com.norrirel.videoplayer.loader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads a file over HTTP(S). */
public class DownloadUtil {

    public interface OnProgressListener {
        void onProgress(long done, long total);
    }

    public static void downloadFile(String url, File dest, OnProgressListener listener) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200 throws before dest is opened, so an existing file there is
            // left as it was.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("download " + url + " failed: HTTP " + conn.getResponseCode());
            }
            // getContentLength gives -1 when the length is unknown or too large for an int, so
            // total may be -1 in every progress report.
            long total = conn.getContentLength();
            long done = 0;
            // try-with-resources closes both streams even when a read or write fails, but a failed
            // download leaves a partial file at dest.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(dest)) {
                byte[] buffer = new byte[8 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null) {
                        // Called once per read: a 20000-byte body read in full 8192-byte chunks
                        // reports 8192, 16384 and then 20000.
                        listener.onProgress(done, total);
                    }
                }
            }
        } finally {
            conn.disconnect();
        }
    }
}
