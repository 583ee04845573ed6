/*
 * Checks Axis service lookup from two sides. A bound api is built once through its binder and
 * kept, while an unbound api gives null. In the second case a log is uploaded over HTTP to a local
 * server that the gateway property points at.
 */
package com.r2.diablo.arch.componnent.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.DiablobaseOptions;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Axis.getService(api) builds the api's instance through the binder {@code <api>$$AxisBinder},
 * calls its onCreate once and keeps it; an api without a binder gives null and, out of debug
 * mode, is reported to the tech monitor, whose log channel sends it to the mtop gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class AxisTest {

    /** An api no module binds. */
    public interface UnboundApi {
    }

    @Test
    public void getServiceFindsTheBinderByNameAndKeepsItsInstance() {
        Application app = RuntimeEnvironment.getApplication();
        // Initialized with true here, while the reporting test below initializes the app with
        // debug off and calls init without the flag.
        Axis.init(app, true);

        AxisTestApi api = Axis.getService(AxisTestApi.class);
        assertEquals("impl", api.name());
        // The instance's onCreate received the application, which the binder's Impl records.
        assertSame(app, ((AxisTestApi$$AxisBinder.Impl) api).created);
        assertSame(api, Axis.getService(AxisTestApi.class));
        // The second lookup built nothing, so the binder ran exactly once.
        assertEquals(1, AxisTestApi$$AxisBinder.built);

        assertNull(Axis.getService(UnboundApi.class));
    }

    @Test
    public void aMissingBinderIsReportedThroughTheTechMonitorToTheGateway() throws Exception {
        BlockingQueue<String> requests = new LinkedBlockingQueue<>();
        // Port 0 takes a free local port. The handler runs on the server's threads, so it hands
        // each request to the test through a blocking queue.
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.add(exchange.getRequestURI().getPath() + " " + body);
            // A success reply, so the sender treats the upload as done.
            byte[] reply = "{\"ret\":[\"SUCCESS::ok\"],\"data\":{\"code\":\"SUCCESS\",\"fail\":false}}"
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        gateway.start();
        // The gateway property redirects requests to the local server; finally clears it and stops
        // the server so later tests are unaffected.
        System.setProperty("mtop.gateway", "http://127.0.0.1:" + gateway.getAddress().getPort());
        try {
            Application app = RuntimeEnvironment.getApplication();
            DiablobaseApp.initializeApp(app, new DiablobaseOptions.Builder().setAppKey("APP_KEY")
                    .setAppName("app").setAppVersion("1.1.157").setAppVersionCode(3)
                    .setBuildId("@0123456789").setAppDebug(false).build());
            Axis.init(app);

            assertNull(Axis.getService(UnboundApi.class));
            // The tech monitor's channel sends its logs every 10 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

            // Waits up to 10 s of real time for the server thread to receive the upload.
            String request = requests.poll(10, TimeUnit.SECONDS);
            assertNotNull("no request reached the gateway", request);
            assertTrue(request, request.startsWith("/gw/mtop.diablo.framework.middleware.log/1.0/ data="));
            // The body is a form field: everything after data= is URL-decoded and parsed as JSON,
            // and the request DTO sits inside it.
            JSONObject dto = JSON.parseObject(URLDecoder.decode(request.substring(request.indexOf("data=") + 5), "UTF-8"))
                    .getJSONObject("requestDTO");
            assertEquals("APP_KEY", dto.getString("_appKey"));
            JSONArray logs = dto.getJSONObject("data").getJSONArray("logs");
            // A size of 1 means the missing-binder log was the only one in that batch.
            assertEquals(1, dto.getJSONObject("data").getIntValue("size"));
            // Each log is itself a JSON string inside the array, so it is parsed a second time.
            JSONObject log = JSON.parseObject(logs.getString(0));
            assertEquals("axis", log.getString("_biz"));
            assertEquals(UnboundApi.class.getCanonicalName(), log.getString("apiClz"));
            assertEquals("newInstance", log.getString("method"));
        } finally {
            System.clearProperty("mtop.gateway");
            gateway.stop(0);
        }
    }
}
