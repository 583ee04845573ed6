/*
 * Exercises services that DiablobaseData and MtopHelper create from annotated interfaces, calling
 * a local StandInServer that answers on the gateway paths. Before each test, start() opens the
 * server on a free port and initializes DiablobaseApp with that address as the third domain. It
 * then sets the device and channel ids and runs the network launch tasks in launch order, ending
 * with InitMtop. Each call is checked from both sides: the typed Response returned to the caller,
 * and the request the server recorded (path, headers and the URL-encoded data body). Other tests
 * observe stat callbacks, the response cache and statistics batching through the same set-up.
 */
package com.r2.diablo.base.data

import android.os.Looper
import androidx.lifecycle.LiveData
import com.r2.diablo.appbundle.upgrade.api.UpgradeBundleApi
import com.r2.diablo.appbundle.upgrade.model.Result
import com.r2.diablo.appbundle.upgrade.model.UpgradeInfo
import com.r2.diablo.appbundle.upgrade.model.VersionInfo
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.cache.NGAVFSApiCache
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Call
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Callback
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.MethodEnum
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Response
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.extra.MtopPost
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.method.ApiVersion
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.annotation.param.Body
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.MtopRequestAnnotations
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.body.RequestBody
import com.r2.diablo.arch.component.networkbase.core.NetworkState
import com.r2.diablo.arch.component.networkbase.core.NetworkStateManager
import com.r2.diablo.arch.component.networkbase.core.statistics.NetworkStatisticConfig
import com.r2.diablo.arch.component.networkbase.core.statistics.StatisticsHelper
import com.r2.diablo.arch.component.networkbase.core.statistics.StatisticsItem
import com.r2.diablo.arch.mpass.launcher.task.InitMtop
import com.r2.diablo.arch.mpass.base.net.mapperRemoteDataResult
import com.r2.diablo.framework.base.result.RemoteDataResult
import com.norrirel.superlaunch.task.InitCookieManager
import com.norrirel.superlaunch.task.InitNetwork
import com.norrirel.superlaunch.task.InitNetworkStrategy
import com.norrirel.superlaunch.task.InitXState
import anetwork.channel.http.NetworkSdkSetting
import android.net.ConnectivityManager
import android.net.NetworkInfo
import org.robolectric.shadows.ShadowNetworkInfo
import com.r2.diablo.base.DiablobaseApp
import com.r2.diablo.base.DiablobaseOptions
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.ProtocolEnum
import com.r2.diablo.base.data.mtop.MtopHelper
import com.norrirel.brivovia.modules.main.index.model.api.HomeService
import com.alibaba.fastjson.JSON
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.lang.ref.WeakReference
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** Services made by DiablobaseData once InitMtop has run, against the local gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class MtopServiceTest {

    /**
     * Declared here so the LiveData call adapter is covered alongside execute, enqueue and suspend
     * calls on the other services.
     */
    interface VersionService {
        @ApiVersion("1.0")
        @MtopPost("mtop.diablo.middleware.afu.getpackage")
        fun live(@Body body: RequestBody): LiveData<Response<Result<VersionInfo>>>
    }

    private lateinit var server: StandInServer

    @Before
    fun start() {
        // Port 0 lets the system pick a free port, so the gateway address is only known after the
        // server has started. It is read back with server.port() for the third domain.
        server = StandInServer.start(0).pointApp()
        DiablobaseApp.initializeApp(RuntimeEnvironment.getApplication(), DiablobaseOptions.Builder()
            .setAppKey("APP_KEY_PLACEHOLDER").setAppName("APP_KEY_PLACEHOLDER").setAppVersion("1.1.157")
            .setDomain("mtop.example", "mtop-pre.example", "127.0.0.1:${server.port()}").build())
        // These two values must be set before the tasks below run. A later test finds utdid in the
        // x-devid header and in the network SDK's deviceId setting, and channelId in its ttid
        // setting.
        DiablobaseApp.getInstance().options.utdid = "utdid-7"
        DiablobaseApp.getInstance().options.channelId = "ch-9"
        // stage_main_app_launch, then stage_main_app_on_create
        InitNetworkStrategy().run()
        InitCookieManager().run()
        InitXState().run()
        InitNetwork().run()
        // InitMtop runs last, after the strategy, cookie, state and network tasks. Every service
        // in these tests is created only after it has run.
        InitMtop().run()
    }

    @After
    fun stop() {
        // System properties outlive a test instance, so clearing mtop.gateway keeps a value from
        // this test out of the next one.
        System.clearProperty("mtop.gateway")
        server.stop()
    }

    /**
     * Every call sends the same one-field body, so the recorded data can always be checked for
     * buildId.
     */
    private fun body() = RequestBody.createBuilder().put("buildId", "@0123456789").build()

    /**
     * The request body arrives form-encoded as data=<URL-encoded JSON>. This strips the prefix,
     * URL-decodes and parses the rest, so "data=%7B%22a%22%3A1%7D" gives the object {"a":1}.
     */
    private fun sentData(request: StandInServer.Request) =
        JSON.parseObject(URLDecoder.decode(request.bodyText().removePrefix("data="), "UTF-8"))

    /**
     * Makes the server answer the given api's gateway path with the given HTTP status and an
     * envelope whose ret list holds only ret and whose data is empty. For example, reply(x, 200,
     * "FAIL_BIZ_BUSY::busy") sends {"ret":["FAIL_BIZ_BUSY::busy"],"data":{}}.
     */
    private fun reply(api: String, status: Int, ret: String) = server.route("/gw/$api/") {
        StandInServer.send(it, status, "application/json", "{\"ret\":[\"$ret\"],\"data\":{}}".toByteArray(StandardCharsets.UTF_8))
    }

    @Test
    fun aCallSendsApiVersionAndBodyAndReturnsTheTypedData() {
        val api = DiablobaseData.getInstance().createMTopInterface(UpgradeBundleApi::class.java)

        val response = api.checkNewVersion(body()).execute()

        assertTrue(response.isSuccessful)
        assertEquals(2000000, response.data()!!.state.code)
        assertEquals("1.1.157", response.data()!!.data.versionName)
        assertFalse(response.data()!!.data.isUpgrade)
        // single() also proves that exactly one request went out for this call.
        val sent = server.received().single()
        assertEquals("POST", sent.method)
        assertEquals("/gw/mtop.diablo.middleware.afu.upgradeinfo/1.0/", sent.path)
        // The x-ttid header is composed from the options' app key, app name and app version, in
        // the form key@name_android_version.
        assertEquals("APP_KEY_PLACEHOLDER@APP_KEY_PLACEHOLDER_android_1.1.157", sent.header("x-ttid"))
        val data = sentData(sent)
        assertEquals("@0123456789", data.getString("buildId"))
        // InitMtop's ngMeta client parameter rides along with every body
        val ngMeta = JSON.parseObject(data.getString("ngMeta"))
        assertEquals("android", ngMeta.getString("os"))
        assertTrue(ngMeta.containsKey("network"))
    }

    @Test
    fun asyncLiveDataAndSuspendCallsReturnTheData() {
        val upgrade = DiablobaseData.getInstance().createMTopInterface(UpgradeBundleApi::class.java)
        // enqueue answers off the test thread. The queue hands the response over, and poll waits
        // up to 10 s; on timeout it returns null, so the !! fails the test instead of hanging it.
        val answers = LinkedBlockingQueue<Response<Result<UpgradeInfo>>>()
        upgrade.checkAppBundleNewVersion(body()).enqueue(object : Callback<Result<UpgradeInfo>> {
            override fun onResponse(call: Call<Result<UpgradeInfo>>, response: Response<Result<UpgradeInfo>>) { answers.add(response) }
            override fun onFailure(call: Call<Result<UpgradeInfo>>, e: Throwable) {}
        })
        assertEquals("3", answers.poll(10, TimeUnit.SECONDS)!!.data()!!.data.versionCode)

        val service = DiablobaseData.getInstance().createMTopInterface(VersionService::class.java)
        val live = ArrayList<Response<Result<VersionInfo>>>()
        // The LiveData value is set on the main thread. The loop therefore alternates sleeping and
        // idling the main looper until a value arrives or 10 s pass. single() then also fails if
        // more than one value was emitted.
        service.live(body()).observeForever { live.add(it) }
        val end = System.currentTimeMillis() + 10000
        while (live.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("@0123456789", live.single().data()!!.data.buildId)

        val home = DiablobaseData.getInstance().createMTopInterface(HomeService::class.java)
        // runBlocking drives the suspend function on the test thread, and its result is nullable,
        // hence the !!.
        val config = runBlocking { home.getConfig(body()) }!!
        assertEquals(2000000L, config.data()!!.state.code)
        assertEquals("Selberix", (mapperRemoteDataResult(config) as RemoteDataResult.Success).data.gameName)
    }

    @Test
    fun anNgStateOutsideTheSuccessRangeOrWithoutDataIsAFailureResult() {
        // state is a var captured by the route's lambda. Reassigning it below changes what the
        // server sends on the next request without registering the route again.
        var state = "{\"code\":5000001,\"msg\":\"no package\"}"
        server.route("/gw/mtop.brivovia.cscore.preinstall.config/") {
            StandInServer.send(it, 200, "application/json",
                "{\"ret\":[\"SUCCESS::ok\"],\"data\":{\"state\":$state}}".toByteArray())
        }
        val home = DiablobaseData.getInstance().createMTopInterface(HomeService::class.java)

        val result = mapperRemoteDataResult(runBlocking { home.getConfig(body()) }!!)

        // Code 5000001 makes the mapper return FailureWithCode, carrying the server's code and msg
        // unchanged.
        assertEquals(RemoteDataResult.FailureWithCode(5000001, "no package"), result)

        // 2000000 is the code the successful calls carry. This reply has no data beside state, so
        // the mapper still yields FailureWithCode(2000000, "ok"), which is the "without data"
        // case.
        state = "{\"code\":2000000,\"msg\":\"ok\"}"
        assertEquals(RemoteDataResult.FailureWithCode(2000000, "ok"), mapperRemoteDataResult(runBlocking { home.getConfig(body()) }!!))
    }

    @Test
    fun errorRepliesComeBackAsErrorResultsAndAreStatedAsFailures() {
        // The stat callbacks may run on network threads while the test reads the steps, hence a
        // copy-on-write list. extendStat holds the helper only weakly, and the local stat keeps it
        // strongly reachable for the whole test.
        val steps = CopyOnWriteArrayList<String>()
        val stat = StatHelper { _, _, args -> steps.add(args["api"] + " " + args["step"]) }
        DiablobaseData.getInstance().extendStat["mtop.diablo"] = WeakReference(stat)
        // These routes produce two failure kinds: an HTTP 200 whose ret string is a business
        // error, and an HTTP 502 with an empty ret.
        reply("mtop.diablo.middleware.appbundle.upgradeinfo", 200, "FAIL_BIZ_BUSY::busy")
        reply("mtop.diablo.middleware.afu.upgradeinfo", 502, "")
        val api = DiablobaseData.getInstance().createMTopInterface(UpgradeBundleApi::class.java)

        // A business error still returns a Response with isSuccessful false. Its ret is split at
        // "::", so "FAIL_BIZ_BUSY::busy" gives errorCode FAIL_BIZ_BUSY and errorMsg busy.
        val business = api.checkAppBundleNewVersion(body()).execute()
        val answers = LinkedBlockingQueue<Response<Result<UpgradeInfo>>>()
        api.checkNewVersion(body()).enqueue(object : Callback<Result<UpgradeInfo>> {
            override fun onResponse(call: Call<Result<UpgradeInfo>>, response: Response<Result<UpgradeInfo>>) { answers.add(response) }
            override fun onFailure(call: Call<Result<UpgradeInfo>>, e: Throwable) {}
        })
        val http = answers.poll(10, TimeUnit.SECONDS)!!
        // getpackage has no error route, so this call gives the one successful step the assertions
        // expect.
        api.getCurrentVersionInfo(body()).execute()

        assertFalse(business.isSuccessful)
        assertEquals("FAIL_BIZ_BUSY", business.errorCode)
        assertEquals("busy", business.errorMsg)
        assertFalse(http.isSuccessful)
        assertEquals(502, http.code())
        val end = System.currentTimeMillis() + 5000
        // Stat steps are reported asynchronously, so the test waits up to 5 s for nine entries.
        // The contains checks run whether or not nine arrived, and each prints all steps when it
        // fails.
        while (steps.size < 9 && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(steps.toString(), steps.contains("mtop.diablo.middleware.appbundle.upgradeinfo mtop_response_err"))
        assertTrue(steps.toString(), steps.contains("mtop.diablo.middleware.afu.upgradeinfo mtop_response_err"))
        assertTrue(steps.toString(), steps.contains("mtop.diablo.middleware.afu.getpackage mtop_response"))
        // A failed call reports only mtop_response_err, never mtop_response as well.
        assertFalse(steps.toString(), steps.contains("mtop.diablo.middleware.appbundle.upgradeinfo mtop_response"))
        assertFalse(steps.toString(), steps.contains("mtop.diablo.middleware.afu.upgradeinfo mtop_response"))
    }

    @Test
    fun aCachedCallIsAnsweredFromTheCacheWhileFreshThenFromTheNetwork() {
        val api = "mtop.diablo.middleware.afu.getpackage"
        // The cache entry is stored under the key pair ("current", api), and the same pair reads
        // it back below.
        val conf = MtopRequestAnnotations.Builder(MethodEnum.POST, api).setCacheKey("current").build()
        val service = MtopHelper.INSTANCE.create(conf, UpgradeBundleApi::class.java)

        assertEquals("3", service.getCurrentVersionInfo(body()).execute().data()!!.data.versionCode)
        val cached = service.getCurrentVersionInfo(body()).execute()
        assertTrue(cached.isSuccessful)
        assertEquals("3", cached.data()!!.data.versionCode)
        // There were two executes but only one recorded request, so the second answer came from
        // the cache.
        assertEquals(1, server.received().size)

        val entry = NGAVFSApiCache.getInstance().get("current", api)
        assertNotNull(entry)
        // Moving the entry's creation time back by 301 000 ms and writing it back makes the entry
        // stale. The third call then goes to the network, and the server's count rises to 2.
        entry!!.cacheCreateTime -= 301_000
        NGAVFSApiCache.getInstance().put("current", api, entry)
        assertTrue(service.getCurrentVersionInfo(body()).execute().isSuccessful)
        assertEquals(2, server.received().size)
    }

    @Test
    fun theNetworkTasksSetUpDeviceIdTtidAndCookies() {
        // Only the first call's route sets a cookie. received()[1] is the second call, to
        // getpackage, which must send the cookie back.
        server.route("/gw/mtop.diablo.middleware.afu.upgradeinfo/") {
            it.responseHeaders.add("Set-Cookie", "sid=abc; Path=/")
            StandInServer.send(it, 200, "application/json", "{\"ret\":[\"SUCCESS::ok\"],\"data\":{}}".toByteArray())
        }
        val api = DiablobaseData.getInstance().createMTopInterface(UpgradeBundleApi::class.java)

        api.checkNewVersion(body()).execute()
        api.getCurrentVersionInfo(body()).execute()

        val sent = server.received()[1]
        assertEquals("sid=abc", sent.header("Cookie"))
        assertEquals("utdid-7", sent.header("x-devid"))
        assertEquals("utdid-7", NetworkSdkSetting.getSetting("deviceId"))
        // The SDK's ttid setting takes the channel id, unlike the x-ttid header, which is built
        // from the app key, name and version.
        assertEquals("ch-9", NetworkSdkSetting.getSetting("ttid"))
    }

    @Test
    fun networkTypeAndStatisticsBatchedEveryNItemsOrMSeconds() {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // The shadow ConnectivityManager reports an active, connected Wi-Fi network, which
        // NetworkStateManager reads as WIFI.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        assertEquals(NetworkState.WIFI, NetworkStateManager.getNetworkState(app))

        val batches = LinkedBlockingQueue<List<Map<String, String>>>()
        // A batch reaches the helper after two items, or when the one-second timer fires.
        StatisticsHelper.statisticsInit(NetworkStatisticConfig.Builder().setStatisticHelper { batches.add(it) }
            .setUploadCount(2).setUploadSecond(1).build())
        StatisticsHelper.netInit(app)
        try {
            val api = DiablobaseData.getInstance().createMTopInterface(UpgradeBundleApi::class.java)
            api.checkNewVersion(body()).execute()
            // One item is below the upload count of 2, so nothing has been handed over yet.
            assertTrue(batches.isEmpty())
            api.checkAppBundleNewVersion(body()).execute()
            // The second call completes the batch, which keeps the items in call order.
            val batch = batches.poll(5, TimeUnit.SECONDS)!!
            assertEquals(listOf("mtop.diablo.middleware.afu.upgradeinfo", "mtop.diablo.middleware.appbundle.upgradeinfo"), batch.map { it["api"] })
            assertEquals("1", batch[0]["nt"])

            // A single item never reaches the count, so only the timer started next can flush it.
            // Its api field comes from reqPath, so "/one" gives "one".
            StatisticsHelper.addStatisticsItem(StatisticsItem().apply { reqPath = "/one" })
            StatisticsHelper.startStaticsTimer()
            assertEquals("one", batches.poll(5, TimeUnit.SECONDS)!!.single()["api"])
        } finally {
            // Statistics are disabled in finally so that this helper and its timer do not feed
            // batches into later tests, even when an assertion fails.
            StatisticsHelper.statisticsInit(NetworkStatisticConfig.Builder().setEnable(false).build())
        }
    }

    @Test
    fun theEnvironmentPicksTheDomainOfTheOptions() {
        // With the gateway property cleared, only the options decide the domain. setMtopEnv(2)
        // takes effect once InitMtop runs again.
        System.clearProperty("mtop.gateway")
        DiablobaseApp.getInstance().options.setMtopEnv(2)
        InitMtop().run()
        // The conf names no api, yet the recorded path still names upgradeinfo, so the api comes
        // from the interface method's annotation.
        val conf = MtopRequestAnnotations.Builder(MethodEnum.POST, "").setProtocolEnum(ProtocolEnum.HTTP).build()

        val response = MtopHelper.INSTANCE.create(conf, UpgradeBundleApi::class.java).checkNewVersion(body()).execute()

        assertTrue(response.isSuccessful)
        // The request reached the local server, so environment 2 chose the third domain given in
        // start(), the one built from server.port().
        assertEquals("/gw/mtop.diablo.middleware.afu.upgradeinfo/1.0/", server.received().single().path)
    }
}
