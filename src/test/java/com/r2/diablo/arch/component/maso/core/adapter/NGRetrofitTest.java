/*
 * Builds NGRetrofit services against a StandInServer acting as the gateway and checks both what
 * reaches it and what comes back. start points the app at the server and sets maso.gateways so the
 * ng business type lists an unreachable gateway before the server. The tests cover cache control
 * modes, failover to the next gateway, cursor and index paging, how throttled answers are mapped,
 * and falling back to cache when the network is down. sent() parses each received request body as
 * JSON to read the paging fields the calls wrote.
 */
package com.r2.diablo.arch.component.maso.core.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.r2.diablo.arch.component.maso.core.annotation.NGApi;
import com.r2.diablo.arch.component.maso.core.base.model.NGRequest;
import com.r2.diablo.arch.component.maso.core.base.model.NGResponse;
import com.r2.diablo.arch.component.maso.core.base.model.NGState;
import com.r2.diablo.arch.component.maso.core.base.model.page.PagedResponse;
import com.r2.diablo.arch.component.maso.core.retrofit.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** NGRetrofit's services call the stand-in gateway; the first gateway of the list is down. */
@RunWith(RobolectricTestRunner.class)
public class NGRetrofitTest {
    /**
     * Shared by every test because the gateway setting is read once; tests clear its received list
     * before counting requests.
     */
    private static StandInServer server;

    /** MagaManager reads the gateway setting once, so one server serves the tests that route by business type. */
    @BeforeClass
    public static void start() throws Exception {
        server = StandInServer.start(0).pointApp();
        // For business type ng, the entry named down comes first and points at port 1 on the
        // loopback, where nothing answers, so ng calls must fail over to main, the server.
        System.setProperty("maso.gateways", "ng:down=http://127.0.0.1:1,main=" + server.baseUrl());
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * data is what the server returns; isBackupGateWay, read below, is inherited from
     * PagedResponse.
     */
    public static class GameList extends PagedResponse {
        public List<String> data;
    }

    interface GameService {
        @NGApi(value = "/maso/game.list", businessType = "ng", pageType = "cursor")
        NGMagaHttpCall<GameList> list(NGRequest request);

        @NGApi(value = "/maso/game.hot", businessType = "ng")
        NGMagaHttpCall<GameList> hot(NGRequest request);

        @NGApi(value = "/maso/game.rank", businessType = "ng")
        NGMagaHttpCall<GameList> rank(NGRequest request);

        @NGApi(value = "/maso/game.list", pageType = "index")
        NGMagaHttpCall<GameList> pages(NGRequest request);
    }

    interface CachedService {
        @NGApi("/maso/game.list")
        NGMagaHttpCall<GameList> list(NGRequest request);
    }

    /**
     * Every call is a new request to the same path with no parameters, so all cache modes in a
     * test share one cache entry.
     */
    private static NGMagaHttpCall<GameList> call(CachedService service, NGMagaHttpCall.CacheControl control) {
        NGMagaHttpCall<GameList> call = service.list(new NGRequest());
        call.cacheControl(control);
        return call;
    }

    /** The value under the key in each request the server received, in order. */
    private static List<Object> sent(String key) {
        List<Object> values = new ArrayList<>();
        for (StandInServer.Request request : server.received()) {
            // Reads key from each body in arrival order; a body without the key adds null.
            values.add(JSON.parseObject(request.bodyText()).get(key));
        }
        return values;
    }

    @Test
    public void cacheModesReadAndKeepAsNamed() throws Exception {
        server.received().clear();
        CachedService service = new NGRetrofit.NGBuilder().baseUrl(server.baseUrl()).build().create(CachedService.class);
        // Nothing is stored yet, so ONLY_CACHE returns null and sends no request.
        assertNull(call(service, NGMagaHttpCall.CacheControl.ONLY_CACHE).execute());
        call(service, NGMagaHttpCall.CacheControl.FORCE_NET_NO_CACHE).execute();
        // FORCE_NET_NO_CACHE went to the network but stored nothing, so the cache is still empty
        // after one request.
        assertNull(call(service, NGMagaHttpCall.CacheControl.ONLY_CACHE).execute());
        assertEquals(1, server.received().size());
        call(service, NGMagaHttpCall.CacheControl.FORCE_NET).execute();
        // FORCE_NET stored its answer, so CACHE_FIRST returns it marked cached without a third
        // request.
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

        // The first ng gateway is unreachable, so the answer comes from the second and is flagged
        // as coming from the backup gateway.
        Response<GameList> first = call.currentPage();
        assertEquals(Arrays.asList("first", "second"), first.body().data);
        assertTrue(first.body().isBackupGateWay);
        assertTrue(call.hasNext());
        call.nextPage();
        call.refresh();
        call.nextPage();
        call.prePage();
        NGMagaHttpCall<GameList> pages = service.pages(new NGRequest());
        pages.currentPage();
        pages.nextPage();
        pages.nextPage();
        pages.prePage();
        pages.refresh();
        // Requests 0 to 4 are the cursor calls: currentPage sends an empty cursor, nextPage sends
        // c2, refresh resets to empty, nextPage sends c2 again and prePage returns to empty.
        // Requests 5 to 9 are index paging: pages 1, 2, 3, back to 2, and refresh returns to 1.
        assertEquals(Arrays.asList("", "c2", "", "c2", ""), sent("cursor").subList(0, 5));
        assertEquals(Arrays.asList(1, 2, 3, 2, 1), sent("page").subList(5, 10));

        // a synchronous call hands the throttled answer to the interceptors
        NGResponse[] seen = new NGResponse[1];
        // The interceptor receives each response and keeps the last one, so the state behind the
        // 430 can be checked.
        GameService watched = new NGRetrofit.NGBuilder().addInterceptor((sentRequest, response) -> seen[0] = response)
                .baseUrl(server.baseUrl()).build().create(GameService.class);
        // A synchronous call returns the HTTP 430 as its code, while the interceptor sees the
        // state code it was mapped to.
        assertEquals(430, watched.rank(new NGRequest()).execute().code());
        assertEquals(1000430, seen[0].state.code);

        final NGState[] failure = new NGState[1];
        final CountDownLatch done = new CountDownLatch(1);
        // hot's answer arrives through onFailure with its own mapped state code; the latch waits
        // up to 10 seconds for either callback.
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

    @Test
    public void forceCacheReadsAStaleAnswerAndNetFirstFallsBackWhenTheNetworkFails() throws Exception {
        // A separate server, so it can be stopped without affecting the shared one.
        StandInServer gateway = StandInServer.start(0);
        CachedService service = new NGRetrofit.NGBuilder().baseUrl(gateway.baseUrl()).build().create(CachedService.class);
        NGMagaHttpCall<GameList> stale = call(service, NGMagaHttpCall.CacheControl.FORCE_CACHE);
        stale.cacheTime(-1); // kept already stale
        stale.execute();
        // A stale entry is hidden from ONLY_CACHE, but FORCE_CACHE still returns it without going
        // to the network; only the stale call and NET_FIRST reach the server, making 2.
        assertNull(call(service, NGMagaHttpCall.CacheControl.ONLY_CACHE).execute());
        assertTrue(call(service, NGMagaHttpCall.CacheControl.FORCE_CACHE).execute().isCached());
        call(service, NGMagaHttpCall.CacheControl.NET_FIRST).execute();
        assertEquals(2, gateway.received().size());

        gateway.stop();
        // Once the server is stopped, NET_FIRST's network attempt fails and it returns the cached
        // answer, both synchronously and through the async callback.
        assertTrue(call(service, NGMagaHttpCall.CacheControl.NET_FIRST).execute().isCached());
        final List<String> data = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        call(service, NGMagaHttpCall.CacheControl.NET_FIRST).asynExecute(new NGCallback<GameList>() {
            @Override
            public void onResponse(NGMagaHttpCall<GameList> c, GameList response) {
                data.addAll(response.data);
                done.countDown();
            }

            @Override
            public void onFailure(NGMagaHttpCall<GameList> c, NGState state) {
                done.countDown();
            }
        }, false, null);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("first", "second"), data);
    }
}
