/*
 * Checks that a log the gateway rejects is kept and sent again. The test starts a local HTTP
 * server to act as the gateway and points the SDK at it through the "mtop.gateway" system
 * property. It then commits one event and advances Robolectric's main looper to trigger uploads.
 * The server's handler runs on the server's own thread and passes each upload's logs array back
 * through a blocking queue. It answers the first upload with data code BUSY and the next with
 * SUCCESS, so the second upload must repeat the first one's logs.
 */
package com.r2.diablo.sdk.techmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.DiablobaseOptions;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A log the gateway does not accept (data.code other than SUCCESS) stays and is sent again. */
@RunWith(RobolectricTestRunner.class)
public class DiabloTechMonitorTest {

    @Test
    public void aRejectedUploadIsSentAgainAtTheNextTurn() throws Exception {
        BlockingQueue<String> logs = new LinkedBlockingQueue<>();
        // Each request takes the next reply, so the first is refused and the second accepted; a
        // third request would make next() throw inside the handler.
        Iterator<String> replies = Arrays.asList("{\"code\":\"BUSY\",\"fail\":true}", "{\"code\":\"SUCCESS\",\"fail\":false}").iterator();
        // Port 0 lets the system pick a free port, which is read back when the property is set.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/gw/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The body must be form-encoded and start with "data=". That prefix is cut off before
            // URL-decoding, so a body of any other shape fails here.
            String data = URLDecoder.decode(body.substring("data=".length()), "UTF-8");
            logs.add(JSON.parseObject(data).getJSONObject("requestDTO").getJSONObject("data").getJSONArray("logs").toJSONString());
            // The outer ret reports success, so only the inner data.code and fail fields tell the
            // SDK whether its logs were taken.
            byte[] reply = ("{\"ret\":[\"SUCCESS::ok\"],\"data\":" + replies.next() + "}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        gateway.start();
        // This is set before the app is initialised and cleared in finally, so later tests don't
        // reach a stopped server.
        System.setProperty("mtop.gateway", "http://127.0.0.1:" + gateway.getAddress().getPort());
        try {
            DiablobaseApp.initializeApp(RuntimeEnvironment.getApplication(),
                    new DiablobaseOptions.Builder().setAppKey("APP_KEY").setAppName("app").build());

            DiabloTechMonitor.commit("Split", Collections.singletonMap("step", "install"));
            // Robolectric's main looper is paused, so advancing its clock by 10 seconds is what
            // runs the delayed tasks that start an upload turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // The upload travels over a real socket off the looper, so this waits on the real
            // clock.
            String first = logs.poll(10, TimeUnit.SECONDS);
            assertNotNull("no upload", first);
            JSONArray sent = JSON.parseArray(first);
            assertEquals(1, sent.size());
            assertEquals("split", JSON.parseObject(sent.getString(0)).getString("_biz"));
            assertEquals("install", JSON.parseObject(sent.getString(0)).getString("step"));

            // A turn that comes while the answer is still on its way sends nothing.
            String second = null;
            // The loop tries at most five turns of 10 looper-seconds, each waiting 2 real seconds,
            // until a turn that comes after the BUSY reply resends.
            for (int turn = 0; turn < 5 && second == null; turn++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
                second = logs.poll(2, TimeUnit.SECONDS);
            }
            // The resent array must equal the first one byte for byte, proving the rejected log
            // was kept rather than dropped or changed.
            assertEquals(first, second);
        } finally {
            System.clearProperty("mtop.gateway");
            gateway.stop(0);
        }
    }
}
