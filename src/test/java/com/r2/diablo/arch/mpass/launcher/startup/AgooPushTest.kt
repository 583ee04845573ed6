package com.r2.diablo.arch.mpass.launcher.startup

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import com.r2.diablo.arch.mpass.launcher.R
import com.r2.diablo.arch.mpass.launcher.activity.LauncherActivity
import com.r2.diablo.arch.mpass.launcher.task.agoo.NotificationBuilderCompat
import com.taobao.agoo.TaobaoRegister
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.ByteArrayOutputStream

/** The start registers the "YZ" push observer; a push is stored once, shown on the message channel, tapped (its click receipt sent) and dismissed. */
@RunWith(RobolectricTestRunner::class)
class AgooPushTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val server = StandInServer.start(0).pointApp()

    @After
    fun stop() = server.stop()

    /**
     * Opens db_pushmsg read-only and counts its tb_pushmsg rows; both use blocks close the cursor
     * and database even if the query throws.
     */
    private fun rows(): Int = SQLiteDatabase.openDatabase(app.getDatabasePath("db_pushmsg").path, null, SQLiteDatabase.OPEN_READONLY)
        .use { db -> db.rawQuery("SELECT count(*) FROM tb_pushmsg", null).use { it.moveToFirst(); it.getInt(0) } }

    @Test
    fun aPushIsStoredOnceShownAsItsStyleTappedAndDismissed() {
        // Encodes an 8×6 bitmap as PNG once; the /img/ route serves these same bytes for every
        // request under that prefix.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        server.route("/img/") { StandInServer.send(it, 200, "image/png", png.toByteArray()) }
        val stages = recordStages()
        launch()
        tap()
        assertTrue(waitFor { stages["stage_main_app_on_create"]?.contains("InitAgooTask") == true })
        // With a second channel already registered, the channel id assertion below proves the push
        // chose the message channel rather than whatever channel existed first.
        NotificationBuilderCompat.createDownload() // a silent download channel, registered first

        // The show window opens 1000 ms before now and closes an hour later (3_600_000 ms), so the
        // message is due at arrival.
        val now = System.currentTimeMillis()
        val msg = JSONObject().put("msgId", "m1").put("title", "Sale").put("summary", "Today only")
            .put("targetLocation", "http://web.app.example/open?pageType=browser&id=7").put("imageUrl", server.baseUrl() + "/img/p.png")
            .put("showStyle", 2).put("msgType", 1).put("startTime", now).put("endTime", now + 3_600_000)
            .put("showStartTime", now - 1000).put("showEndTime", now + 3_600_000)
        // The message is string-encoded twice: msg becomes the data string inside moduleData, and
        // moduleData is itself a string inside the body.
        val body = JSONObject().put("module", "YZ")
            .put("moduleData", JSONObject().put("type", "001").put("data", msg.toString()).toString()).toString()
        assertTrue(TaobaoRegister.arrive("tb1", "accs", body))
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue(waitFor { manager.allNotifications.size == 1 })
        // The identical body, still msgId m1, arrives again; after the pause and settle the table
        // must still hold one row, so the repeat is neither stored again nor shown.
        assertTrue(TaobaoRegister.arrive("tb1", "accs", body))
        Thread.sleep(300)
        settle()
        assertEquals(1, rows())

        val notification = manager.allNotifications[0]
        // showStyle 2 in the message selects the pushmsg_notify_style2 layout.
        assertEquals(R.layout.pushmsg_notify_style2, notification.contentView.layoutId)
        assertEquals(NotificationBuilderCompat.CHANNEL_ID_NOTIFICATION, notification.channelId)
        assertTrue(server.received().any { it.path == "/img/p.png" })

        // Tapping opens the pull-up link, which the launcher activity takes and sends the click receipt of.
        val tapped = shadowOf(notification.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, tapped.action)
        // The http target is rewritten to the yzb scheme with pullUpFrom=tzl appended after its
        // own query.
        assertTrue(tapped.data.toString().startsWith("yzb://web.app.example/open?pageType=browser&id=7&pullUpFrom=tzl"))
        assertTrue(launch(tapped.data.toString()) is LauncherActivity)
        // The receipt carries tb1, the message id given to arrive, not the msgId inside the body.
        assertTrue(TaobaoRegister.RECEIPTS.contains("click:tb1"))

        // Dismissing it reaches the receiver, which tells the push service.
        notification.deleteIntent.send()
        assertTrue(waitFor { TaobaoRegister.RECEIPTS.contains("dismiss:tb1") })
    }
}
