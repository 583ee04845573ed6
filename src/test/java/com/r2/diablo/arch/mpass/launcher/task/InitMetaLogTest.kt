/*
 * Two tests of the log pipeline that InitMetaLog sets up. The first points the app at a
 * StandInServer and records a button click through Stat. It keeps signalling background until a
 * batch reaches the log path, then decodes the form body and reads the first log's fields. The
 * second builds an AcLog over its own DAO and a recording IAcLogReport, to show how the level
 * passed to upload selects logs and that a failed batch is kept.
 */
package com.r2.diablo.arch.mpass.launcher.task

import com.alibaba.fastjson.JSON
import com.r2.diablo.arch.biz.stat.Stat
import com.r2.diablo.arch.component.aclog.AcLog
import com.r2.diablo.arch.component.aclog.AcLogItem
import com.r2.diablo.arch.component.aclog.DefaultAcLogCache
import com.r2.diablo.arch.component.aclog.DefaultAcLogDao
import com.r2.diablo.arch.component.aclog.IAcLogReport
import com.r2.diablo.arch.component.aclog.IAcLogReportListener
import com.r2.diablo.atlog.BizLogContext
import com.r2.diablo.atlog.BizLogItem
import com.r2.diablo.base.TestOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer
import java.net.URLDecoder

/** Job: MetaLog started by InitMetaLog; widget logs reach the biz log store and go out as a batch. */
@RunWith(RobolectricTestRunner::class)
class InitMetaLogTest {

    @Test
    fun aWidgetClickIsKeptAndSentInABatch() {
        // Port 0 lets the server pick a free port, and pointApp directs the app at it. The finally
        // block stops the server and clears the system properties that pointing the app relies on.
        val server = StandInServer.start(0).pointApp()
        try {
            DiabloStart(RuntimeEnvironment.getApplication(), TestOptions.appOptions()).execute()
            InitMetaLog().execute()

            Stat.statBtnClick("start")
            var batch: String? = null
            val end = System.currentTimeMillis() + 10000
            while (batch == null && System.currentTimeMillis() < end) {
                // Each pass signals background to prompt an upload, waits 200 ms and checks the
                // server again, for up to 10 seconds.
                BizLogContext.get().onAppIntoBackground()
                Thread.sleep(200)
                batch = server.received().firstOrNull { it.path.contains("mtop.diablo.framework.middleware.log") }?.bodyText()
            }
            assertNotNull(batch)
            // The body is form-encoded. The JSON after data= is URL-decoded, and the logs sit
            // under requestDTO.data.logs as JSON strings.
            val data = JSON.parseObject(URLDecoder.decode(batch!!.substringAfter("data="), "UTF-8"))
                .getJSONObject("requestDTO").getJSONObject("data")
            val log = JSON.parseObject(data.getJSONArray("logs").getString(0))
            assertEquals("click", log.getString("ac_action"))
            // spm_cnt is built from the app key followed by yzb.button.0 for this button.
            assertEquals("APP_KEY_PLACEHOLDER.yzb.button.0", log.getString("spm_cnt"))
            assertEquals("start", log.getString("btn_name"))
        } finally {
            server.stop()
            System.clearProperty("mtop.gateway")
            System.clearProperty("orange.server")
        }
    }

    /** Rule: a batch takes the stored logs of at least its level; a failed batch stays for the next. */
    @Test
    fun batchesFollowPriorityAndKeepFailures() {
        val sent = ArrayList<List<String>>()
        var accept = false
        // A separate database file keeps this test's stored logs apart from the app's own.
        val dao = DefaultAcLogDao(RuntimeEnvironment.getApplication(), "rule_log.db", "rule")
        val report = object : IAcLogReport {
            override fun upload(logContent: String, listener: IAcLogReportListener) = upload(listOf(logContent), listener)
            override fun upload(logContents: Collection<String>, listener: IAcLogReportListener) {
                sent.add(logContents.toList())
                // While accept is false, every upload fails, which lets the test see what stays
                // stored.
                if (accept) listener.onUploadSuccess() else listener.onUploadFailed(Exception("busy"))
            }
        }
        val log = object : AcLog(DefaultAcLogCache(dao), dao, report, null) {
            // Returning BizLogItem makes commit go through this AcLog.
            override fun newAcLogItem(action: String): AcLogItem = BizLogItem(this, action)
        }
        (log.newAcLogItem("high") as BizLogItem).apply { add("n", "1") }.commit()
        (log.newAcLogItem("low") as BizLogItem).apply { add("n", "2"); setPriority(false) }.commit()
        // Writes the two committed items to the DAO before any upload reads them.
        log.triggerPersist()

        // Trace: upload(2) sends only the high item, and that batch fails. upload(1) then sends
        // both the kept high item and the low one, and succeeds. The last upload(1) finds nothing
        // and sends nothing, so the batch sizes are 1 then 2.
        log.upload(2)
        accept = true
        log.upload(1)
        log.upload(1)

        assertEquals(listOf(1, 2), sent.map { it.size })
        // The first batch holds the high-priority item, whose n is 1.
        assertEquals("1", JSON.parseObject(sent[0][0]).getString("n"))
    }
}
