package com.r2.diablo.arch.component.maso.core.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.r2.diablo.arch.component.maso.core.annotation.NGApi;
import com.r2.diablo.arch.component.maso.core.base.model.NGRequest;
import com.r2.diablo.arch.component.maso.core.base.model.NGState;
import com.r2.diablo.arch.component.maso.core.base.model.page.PagedResponse;
import com.r2.diablo.arch.component.maso.core.retrofit.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** NGRetrofit's services call the stand-in gateway; the first gateway of the list is down. */
@RunWith(RobolectricTestRunner.class)
public class NGRetrofitTest {
    private static StandInServer server;

    /** MagaManager reads the gateway setting once, so one server serves both tests. */
    @BeforeClass
    public static void start() throws Exception {
        server = StandInServer.start(0).pointApp();
        System.setProperty("maso.gateways", "ng:down=http://127.0.0.1:1,main=" + server.baseUrl());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    public static class GameList extends PagedResponse {
        public List<String> data;
    }

    interface GameService {
        @NGApi(value = "/maso/game.list", businessType = "ng", pageType = "cursor")
        NGMagaHttpCall<GameList> list(NGRequest request);

        @NGApi(value = "/maso/game.hot", businessType = "ng")
        NGMagaHttpCall<GameList> hot(NGRequest request);
    }

    interface CachedService {
        @NGApi("/maso/game.list")
        NGMagaHttpCall<GameList> list(NGRequest request);
    }

    private static NGMagaHttpCall<GameList> call(CachedService service, NGMagaHttpCall.CacheControl control) {
        NGMagaHttpCall<GameList> call = service.list(new NGRequest());
        call.cacheControl(control);
        return call;
    }

    @Test
    public void cacheModesReadAndKeepAsNamed() throws Exception {
        server.received().clear();
        CachedService service = new NGRetrofit.NGBuilder().baseUrl(server.baseUrl()).build().create(CachedService.class);
        assertNull(call(service, NGMagaHttpCall.CacheControl.ONLY_CACHE).execute());
        call(service, NGMagaHttpCall.CacheControl.FORCE_NET_NO_CACHE).execute();
        assertNull(call(service, NGMagaHttpCall.CacheControl.ONLY_CACHE).execute());
        assertEquals(1, server.received().size());
        call(service, NGMagaHttpCall.CacheControl.FORCE_NET).execute();
        Response<GameList> cached = call(service, NGMagaHttpCall.CacheControl.CACHE_FIRST).execute();
        assertTrue(cached.isCached());
        assertEquals(Arrays.asList("first", "second"), cached.body().data);
        assertEquals(2, server.received().size());
    }

    @Test
    public void callsFailOverToTheNextGatewayPageOnAndMapThrottling() throws Exception {
        server.received().clear();
        GameService service = new NGRetrofit.NGBuilder().baseUrl(server.baseUrl()).build().create(GameService.class);
        NGRequest request = new NGRequest();
        NGMagaHttpCall<GameList> call = service.list(request);

        Response<GameList> first = call.currentPage();
        assertEquals(Arrays.asList("first", "second"), first.body().data);
        assertTrue(first.body().isBackupGateWay);
        assertTrue(call.hasNext());
        call.nextPage();
        String sent = new String(server.received().get(1).body, StandardCharsets.UTF_8);
        assertEquals("/maso/game.list", server.received().get(1).path);
        assertTrue(sent, sent.contains("\"cursor\":\"c2\""));

        final NGState[] failure = new NGState[1];
        final CountDownLatch done = new CountDownLatch(1);
        service.hot(new NGRequest()).asynExecute(new NGCallback<GameList>() {
            @Override
            public void onResponse(NGMagaHttpCall<GameList> c, GameList response) {
                done.countDown();
            }

            @Override
            public void onFailure(NGMagaHttpCall<GameList> c, NGState state) {
                failure[0] = state;
                done.countDown();
            }
        }, false, null);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(1000429, failure[0].code);
    }
}
