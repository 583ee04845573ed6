/*
 * Runs the long-connection client end to end against a local MQTT broker, with a second MQTT
 * client, peer, playing the server side. Each test builds the client through DiablobaseMesssaging
 * or UccSdk.Builder, which logs in with the device id and a token. Packets the client publishes on
 * the up topic are collected into up, and send publishes server packets to the client on the down
 * topic. Connection callbacks are appended to events in order, so tests compare the whole
 * sequence. start must run before any client is built, and stop uninitializes the shared messaging
 * instance and clears the broker property so nothing carries into the next test.
 */
package cn.selberix.ucc

import android.os.Looper
import cn.selberix.ucc.api.export.UccSdk
import cn.selberix.ucc.api.export.UccService
import cn.selberix.ucc.core.export.callback.PacketCallback
import cn.selberix.ucc.core.export.constants.EnvType
import cn.selberix.ucc.core.export.dependencies.ITokenProvider
import cn.selberix.ucc.core.export.entity.Packet
import cn.selberix.ucc.core.export.listener.connect.ConnectionListener
import com.r2.diablo.base.DiablobaseApp
import com.r2.diablo.base.DiablobaseOptions
import com.r2.diablo.base.cloudmessage.DiablobaseMesssaging
import com.r2.diablo.base.cloudmessage.UccPushToken
import org.eclipse.paho.client.mqttv3.MqttClient
import org.eclipse.paho.client.mqttv3.MqttConnectOptions
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/** The long connection against a local mosquitto: a peer client on the broker plays the server. */
@RunWith(RobolectricTestRunner::class)
class UccClientTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var broker: Broker
    private lateinit var server: StandInServer
    private lateinit var peer: MqttClient
    /** The packets that the client published, as the peer got them. */
    private val up = CopyOnWriteArrayList<JSONObject>()
    private val events = CopyOnWriteArrayList<String>()
    /** A device id as a utdid may be (base64): its topic level is percent-encoded. */
    private val id = "dev+1/x"
    /**
     * A raw '+' is the MQTT single-level wildcard and a raw '/' splits a level, so "dev+1/x"
     * appears here as "dev%2B1%2Fx".
     */
    private val down = "ucc/ucc-app/dev%2B1%2Fx/down"

    @Before
    fun start() {
        // The broker accepts the login pair of id and "token-1", and aRefusedTokenNeverConnects
        // relies on any other token being refused. start returns the same Broker, so the
        // broker-loss test can start it again after stop.
        broker = Broker(id, "token-1").start()
        server = StandInServer.start(0).pointApp()
        // Set before any client is built, so the client connects to this broker's url.
        System.setProperty("ucc.node", broker.url)
        DiablobaseApp.initializeApp(app, DiablobaseOptions.Builder().setAppKey("APP_KEY").setAppVersion("1.0").build())
        DiablobaseApp.getInstance().options.utdid = id
        peer = MqttClient(broker.url, "peer", MemoryPersistence())
        // The peer logs in with the same credentials the client uses.
        peer.connect(MqttConnectOptions().apply { userName = id; password = "token-1".toCharArray() })
        // A "req" whose content is "ping" is answered with a "resp" that carries the same
        // sessionId and code 7.
        peer.subscribe("ucc/ucc-app/dev%2B1%2Fx/up") { _, message ->
            val packet = JSONObject(String(message.payload))
            up.add(packet)
            if (packet.getString("type") == "req" && packet.getString("content") == "ping") {
                val content = JSONObject().put("code", 7).put("msg", "pong").toString()
                // The answer is published from a new thread because a blocking Paho publish made
                // inside the message callback would wait on the very thread that is running that
                // callback.
                thread { send("t2", "resp", packet.getString("sessionId"), content) }
            }
        }
    }

    @After
    fun stop() {
        DiablobaseMesssaging.getInstance().unInitialize()
        // The broker-loss test has already disconnected the peer, and Paho throws when a client
        // that is not connected is disconnected.
        if (peer.isConnected) peer.disconnect()
        broker.stop()
        server.stop()
        System.clearProperty("ucc.node")
    }

    /**
     * Publishes with QoS 1 and no retain. A null sessionId leaves the key out, because
     * JSONObject.put removes a key when it is given null.
     */
    private fun send(topic: String, type: String, sessionId: String?, content: String) =
        peer.publish(down, JSONObject().put("topic", topic).put("type", type).put("sessionId", sessionId)
            .put("content", content).toString().toByteArray(), 1, false)

    /**
     * Each round sleeps 20 ms and advances the looper by 20 ms, so the default 5000 ms gives about
     * 250 rounds. The condition is checked once more at the end, so a result reached on the
     * deadline still counts.
     */
    private fun waitFor(millis: Long = 5000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            // The client's delayed messages (timeouts, reconnects) run on Robolectric's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        return condition()
    }

    private fun record(service: UccService) = service.addConnectListener(object : ConnectionListener {
        override fun onStart() { events.add("start") }
        override fun onConnect() { events.add("connect") }
        override fun onDisconnect() { events.add("disconnect") }
        override fun onStop() { events.add("stop") }
        override fun onKickOff() { events.add("kickOff") }
    })

    /** The client as DiablobaseMesssaging builds it, logged in with the provider's token. */
    private fun messaging(token: String?): DiablobaseMesssaging = DiablobaseMesssaging.getInstance().apply {
        // The provider hands out the given token valid for one hour (3_600_000 ms), and returns
        // null when token is null.
        initializePushSdk("ucc-app", "secret") { token?.let { UccPushToken(it, System.currentTimeMillis() + 3_600_000) } }
        record(uccPushService)
        connectUccPushService()
    }

    /**
     * result gets the response Packet on success or the Int code on failure. The whole list is
     * returned so callers can assert that it holds exactly one entry.
     */
    private fun sendAndWait(service: UccService, packet: Packet): List<Any> {
        val result = CopyOnWriteArrayList<Any>()
        service.sendPacket2(packet, object : PacketCallback {
            override fun onResponse(request: Packet, response: Packet) { result.add(response) }
            override fun onFailure(request: Packet, code: Int, helpinfo: String?) { result.add(code) }
        })
        assertTrue(waitFor { result.isNotEmpty() })
        return result
    }

    @Test
    fun connectsWithTheTokenSendsAndReceives() {
        val messaging = messaging("token-1")
        val service = messaging.uccPushService
        assertTrue(waitFor { service.isConnected })
        assertEquals(listOf("start", "connect"), events)

        val oneWay = sendAndWait(service, Packet("t2", "data", null, "hello"))
        // A one-way data packet has no response to wait for, so it completes with Packet.SUCCESS.
        assertEquals(Packet.SUCCESS, oneWay[0])
        assertTrue(waitFor { up.any { it.getString("content") == "hello" } })
        val answer = sendAndWait(service, Packet("t2", "req", "s1", "ping"))[0] as Packet
        assertEquals(7, JSONObject(answer.content).getInt("code"))
        // The answer is matched to its request by sessionId s1.
        assertEquals("s1", answer.sessionId)

        // registerUccDataProtocol: the topic's data reaches the callback; a request is acknowledged.
        val got = CopyOnWriteArrayList<String>()
        messaging.registerUccDataProtocol("t1") { topic, data -> got.add(topic + ":" + String(data)) }
        send("t1", "data", null, "news")
        send("t1", "req", "s9", "question")
        // The s9 request is acknowledged on the up topic but never handed to the callback, so got
        // holds only the data packet.
        assertTrue(waitFor { got == listOf("t1:news") && up.any { it.optString("sessionId") == "s9" } })
        // The acknowledgement's content carries code 0.
        assertEquals(0, JSONObject(up.first { it.optString("sessionId") == "s9" }.getString("content")).getInt("code"))
        messaging.unRegisterUccDataProtocol("t1")
        send("t1", "data", null, "late")
        // Once the topic is unregistered, the late packet must not reach the callback within 500
        // ms.
        assertFalse(waitFor(500) { got.size > 1 })
    }

    @Test
    fun aRefusedTokenNeverConnects() {
        val service = messaging("wrong").uccPushService
        // The broker refuses "wrong". 1500 ms lets the client try to connect without spending the
        // whole default wait.
        assertFalse(waitFor(1500) { service.isConnected })
        assertTrue(events.contains("start"))
        assertFalse(events.contains("connect"))
    }

    @Test
    fun aRequestWithoutAnswerOrWithAnEmptyAnswerTimesOut() {
        // The client is built directly so that the wait timeout can be 300 ms on the looper clock
        // that waitFor advances. The stat reporter only releases the params it receives.
        val service = UccSdk.Builder(app, EnvType.PROD, "ucc-app", "1.0", id,
            ITokenProvider { it.onData2(ITokenProvider.Token("token-1", System.currentTimeMillis() + 3_600_000)) })
            .setWaitTimeout(300).setStatReporter { _, _, params -> params?.release() }.build()
        service.connect()
        assertTrue(waitFor { service.isConnected })
        // The peer answers only "ping", so this request fails with 3003 once the 300 ms have
        // passed.
        assertEquals(listOf<Any>(3003), sendAndWait(service, Packet("t2", "req", "s2", "no answer")))
        // An answer that is no JSON leaves the request waiting until its timeout.
        thread {
            // Waits until the s3 request has reached the peer, so the empty answer can only arrive
            // while the request is pending.
            while (up.none { it.optString("sessionId") == "s3" }) Thread.sleep(20)
            send("t2", "resp", "s3", "")
        }
        assertEquals(listOf<Any>(3003), sendAndWait(service, Packet("t2", "req", "s3", "empty answer")))
        service.shutdown()
    }

    @Test
    fun kickOffClosesTheChannel() {
        val service = messaging("token-1").uccPushService
        assertTrue(waitFor { service.isConnected })
        // A kickOff command on the CHANNEL topic; the listener sees stop and kickOff before
        // disconnect.
        send("CHANNEL", "data", null, "{\"cmd\":\"kickOff\"}")
        assertTrue(waitFor { events.contains("kickOff") })
        assertEquals(listOf("start", "connect", "stop", "kickOff", "disconnect"), events)
        assertFalse(service.isConnected)
    }

    @Test
    fun brokerLossDisconnectsThenReconnects() {
        val service = messaging("token-1").uccPushService
        assertTrue(waitFor { service.isConnected })
        peer.disconnect()
        // Stopping the broker drops the client's connection. The same broker is started again
        // below.
        broker.stop()
        assertTrue(waitFor { events.contains("disconnect") })
        broker.start()
        // The wait is 8000 ms because the reconnect waits on the looper clock.
        assertTrue(waitFor(8000) { service.isConnected })
        // No stop or start appears between the two connects: the client reconnects without
        // starting over.
        assertEquals(listOf("start", "connect", "disconnect", "connect"), events)
    }

    @Test
    fun shutdownTearsEverythingDown() {
        val messaging = messaging("token-1")
        val service = messaging.uccPushService
        assertTrue(waitFor { service.isConnected })
        DiablobaseMesssaging.getInstance().unInitialize()
        // Every thread whose name starts with "THREAD-ucc" has to end after unInitialize.
        assertTrue(waitFor { Thread.getAllStackTraces().keys.none { it.name.startsWith("THREAD-ucc") && it.isAlive } })
        // A send on the uninitialized service fails with 5000.
        assertEquals(listOf<Any>(5000), sendAndWait(service, Packet("t2", "data", null, "after")))
    }
}
