// Stand-in for the Alibaba network library ANet (not served by any registry; its class and member names are the obfuscated ones the app calls): sends a request over HttpURLConnection on a background thread and hands the reply to the
// listener chunk by chunk, then whole.
package anetwork.channel.degrade;

import android.content.Context;
import android.os.Handler;

import anetwork.channel.entity.e;
import anetwork.channel.i;

import com.taobao.phenix.loader.network.HttpLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class a_2 {
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "anet");
        thread.setDaemon(true);
        return thread;
    });

    public a_2(Context context) {
    }

    public Future<?> b(i request, Object context, Handler handler, HttpLoader.FinishCallback listener) {
        final e req = (e) request;
        return executor.submit(() -> {
            HttpURLConnection connection = null;
            int code;
            byte[] body;
            try {
                connection = (HttpURLConnection) new URL(req.url).openConnection();
                connection.setConnectTimeout(req.connectTimeout);
                connection.setReadTimeout(req.readTimeout);
                for (Map.Entry<String, String> header : req.headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
                code = connection.getResponseCode();
                int total = connection.getContentLength();
                InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (in != null) {
                    try (InputStream stream = in) {
                        byte[] chunk = new byte[8192];
                        for (int n; (n = stream.read(chunk)) > 0; ) {
                            out.write(chunk, 0, n);
                            listener.onProgress(out.size(), total);
                        }
                    }
                }
                body = out.toByteArray();
            } catch (IOException | RuntimeException ex) {
                listener.onError(ex);
                return;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            listener.onFinished(code, body);
        });
    }
}
