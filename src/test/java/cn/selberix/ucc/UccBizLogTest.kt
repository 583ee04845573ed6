/*
 * Checks the stat-log path under Robolectric, with a Broker and a StandInServer started for each
 * test instance. The messaging SDK connects to the broker through the ucc.node property, and
 * backgrounding an Activity makes the client store its events in im_stat_log_dao.db and upload
 * them to /cs/app/log. The collector route answers 500 until collectorUp is set, so the first
 * round must leave rows behind, and those rows must not hold the event names in readable form.
 * stop() tears down messaging, broker and server and clears the property.
 */
package cn.selberix.ucc

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import com.r2.diablo.base.DiablobaseApp
import com.r2.diablo.base.DiablobaseOptions
import com.r2.diablo.base.cloudmessage.DiablobaseMesssaging
import com.r2.diablo.base.cloudmessage.UccPushToken
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.nio.charset.StandardCharsets
import java.time.Duration

/** The default stat reporter keeps the client's events in SQLite, encrypted, and uploads them. */
@RunWith(RobolectricTestRunner::class)
class UccBizLogTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The broker lets in only dev-1 with token-1, the same device id and token the test gives the
     * SDK.
     */
    private val broker = Broker("dev-1", "token-1").start()
    private val server = StandInServer.start(0).pointApp()

    @After
    fun stop() {
        DiablobaseMesssaging.getInstance().unInitialize()
        broker.stop()
        server.stop()
        System.clearProperty("ucc.node")
    }

    /**
     * Polls every 20 ms for up to 5 s, moving the main looper's clock 20 ms each time so delayed
     * main-thread work runs; returns the condition's final value.
     */
    private fun waitFor(condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        return condition()
    }

    /** The stored stat log rows, as the bytes kept in the database. */
    private fun storedRows(): List<ByteArray> {
        val file = app.getDatabasePath("im_stat_log_dao.db")
        // No database file yet means no rows, not an error.
        if (!file.exists()) return emptyList()
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT content FROM stat", null).use { cursor ->
                return generateSequence { if (cursor.moveToNext()) cursor.getBlob(0) else null }.toList()
            }
        }
    }

    @Test
    fun theClientsEventsAreStoredEncryptedAndUploaded() {
        var collectorUp = false
        // Until collectorUp is set, the collector answers 500 with an empty body, so uploads fail
        // and stored rows stay.
        server.route("/cs/app/log.") {
            if (collectorUp) StandInServer.send(it, 200, "application/json", "{\"state\":{\"code\":2000000}}".toByteArray())
            else StandInServer.send(it, 500, "text/plain", ByteArray(0))
        }
        System.setProperty("ucc.node", broker.url)
        DiablobaseApp.initializeApp(app, DiablobaseOptions.Builder().setAppKey("APP_KEY").setAppVersion("1.0").build())
        // The device id dev-1 is also the broker's user name and appears in the uploaded logs as
        // app_device_id.
        DiablobaseApp.getInstance().options.utdid = "dev-1"
        val messaging = DiablobaseMesssaging.getInstance()
        // The token callback hands out token-1, valid for one hour, matching the broker's
        // password.
        messaging.initializePushSdk("ucc-app", "secret") { UccPushToken("token-1", System.currentTimeMillis() + 3_600_000) }
        messaging.connectUccPushService()
        assertTrue(waitFor { messaging.uccPushService.isConnected })

        // The app goes to the background: the logs are stored, and the upload fails, so they stay.
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // Pausing and stopping the only Activity puts the app in the background.
        activity.pause().stop()
        val uploads = { server.received().filter { it.path.startsWith("/cs/app/log.") && it.query.contains("appId=ucc-app") } }
        assertTrue(waitFor { uploads().any { it.bodyText().contains("connect_success") } })
        // The device id sits inside a JSON string that is itself escaped, hence the backslashed
        // quotes.
        assertTrue(uploads()[0].bodyText().contains("\"app_device_id\\\":\\\"dev-1"))
        assertTrue(waitFor { storedRows().isNotEmpty() })
        // ISO-8859-1 maps every byte to one char, so an event name stored as plain text would show
        // up in the decoded blob.
        assertFalse(storedRows().any { String(it, StandardCharsets.ISO_8859_1).contains("connect_success") })

        // Back and away again with the collector up: the stored logs are sent and removed.
        collectorUp = true
        // Brings the app to the foreground and back out again, so the client stores and uploads
        // once more.
        activity.restart().resume().pause().stop()
        assertTrue(waitFor { storedRows().isEmpty() })
    }
}
