/*
 * Initializes OssWrapper against a StandInServer that answers the token and credential requests
 * and stores the bucket objects. It then uploads files and checks the stored bytes, the returned
 * urls and how often credentials were fetched. Listener turns the asynchronous success and failure
 * callbacks into a latch, and await fails the test if neither arrives within 20 seconds. Fields on
 * server.oss steer the server: lifetime sets how long credentials last, refusePart makes one part
 * upload fail, and objects holds the stored bytes by key.
 */
package com.r2.diablo.arch.component.oss.wrapper

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.r2.diablo.arch.component.oss.client.SdkOssCallback
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** OssWrapper uploads to the stand-in bucket with credentials from the stand-in token service. */
@RunWith(RobolectricTestRunner::class)
class OssWrapperTest {
    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        server = StandInServer.start(0).pointApp()
        // Object keys are built from the upload/ prefix, app7 and 42, as the expected key below
        // shows.
        OssWrapper.INSTANCE.init(app, "42", "app7", "secret", listOf("upload/"), false)
    }

    @After
    fun stop() = server.stop()

    /**
     * Content depends only on byte index and name length, so each file is the same on every run.
     */
    private fun file(name: String, size: Int) = File(app.cacheDir, name).apply { writeBytes(ByteArray(size) { (it * 31 + name.length).toByte() }) }

    private class Listener : UploadFileListener {
        val done = CountDownLatch(1)
        var urls: Map<File, String>? = null
        var error: String? = null
        override fun onUploadSuccess(file: File, objectId: String, fileUrls: Map<File, String>) { urls = fileUrls; done.countDown() }
        override fun onUploadProgress(file: File, objectId: String, currentSize: Long, totalSize: Long) {}
        override fun onUploadFailure(file: File, objectId: String, errorCode: String, errorMessage: String) { error = "$errorCode $errorMessage"; done.countDown() }
        fun await() = apply { assertTrue(done.await(20, TimeUnit.SECONDS)) }
    }

    /**
     * Counts credential fetches, one request to this path each.
     */
    private fun authCalls() = server.received().count { it.path.startsWith("/auth/mcc/oss/path/apply") }

    @Test
    fun uploadsAFileAndAChainUnderAppIdUidAndMd5() {
        val one = file("one.txt", 3000)
        val urls = Listener().also { OssWrapper.INSTANCE.uploadFile(one, it) }.await().urls!!
        // Key layout: prefix, then appId, uid and the file's MD5 with no separators, for example
        // upload/app742 followed by the hash.
        val key = "upload/app7" + "42" + Md5Utils.getMD5(one)
        assertArrayEquals(one.readBytes(), server.oss.objects[key])
        // The url is the server base, the bucket, then the key with each slash escaped as %2F.
        assertEquals(server.baseUrl() + "/standin-bucket/" + key.replace("/", "%2F"), urls[one])

        val two = file("two.txt", 500)
        val chain = Listener().also { OssWrapper.INSTANCE.uploadFile(listOf(one, two), it) }.await().urls!!
        // The result map keeps the order of the chain.
        assertEquals(listOf(one, two), chain.keys.toList())
        assertArrayEquals(two.readBytes(), server.oss.objects["upload/app742" + Md5Utils.getMD5(two)])
        // A chain that names the same file twice ends after its last entry.
        assertEquals(listOf(one), Listener().also { OssWrapper.INSTANCE.uploadFile(listOf(one, one), it) }.await().urls!!.keys.toList())
        // One credential fetch served all three uploads.
        assertEquals(1, authCalls())
    }

    @Test
    fun anExpiredCredentialFailsTheUploadAndIsFetchedAgain() {
        val one = file("one.txt", 100)
        // A lifetime of 0 makes the credential expire at once, so the upload fails with an AEC1000
        // code; clearing it lets the next upload succeed.
        server.oss.lifetime = 0L
        assertTrue(Listener().also { OssWrapper.INSTANCE.uploadFile(one, it) }.await().error!!.startsWith("AEC1000"))
        server.oss.lifetime = null
        assertEquals(1, Listener().also { OssWrapper.INSTANCE.uploadFile(one, it) }.await().urls!!.size)
        // The failed upload led to a second credential fetch, yet the token endpoint was called
        // only once across both.
        assertEquals(2, authCalls())
        assertEquals(1, server.received().count { it.path.endsWith("/token") })
    }

    @Test
    fun aResumableUploadResumesAfterAFailedPart() {
        // 700 KiB is split into parts, at least two since part 2 is refused below.
        val big = file("big.bin", 700 * 1024)
        val client = OssWrapper.INSTANCE.ossClient
        class Callback : SdkOssCallback {
            val done = CountDownLatch(1)
            var result: String? = null
            override fun onUploadSuccess(objectKey: String, result: String) { this.result = result; done.countDown() }
            override fun onUploadFailure(objectKey: String, clientException: ClientException?, serviceException: ServiceException?) {
                result = "failed ${serviceException?.errorCode}"; done.countDown()
            }
            override fun onUploadProgress(objectKey: String, currentSize: Long, totalSize: Long) {}
        }
        // The server refuses part 2, so the first attempt ends with AccessDenied.
        server.oss.refusePart = 2
        val first = Callback().also { client.asyncResumableUpload(big, "big", null, null, it) }
        assertTrue(first.done.await(20, TimeUnit.SECONDS))
        assertEquals("failed AccessDenied", first.result)
        val second = Callback().also { client.asyncResumableUpload(big, "big", null, null, it) }
        assertTrue(second.done.await(20, TimeUnit.SECONDS))
        assertEquals(server.baseUrl() + "/standin-bucket/upload%2Fbig", second.result)
        assertArrayEquals(big.readBytes(), server.oss.objects["upload/big"])
        // One multipart start and a single request for part 1 show the second attempt resumed the
        // same upload and skipped the part already stored.
        assertEquals(1, server.received().count { it.method == "POST" && it.query == "uploads" })
        assertEquals(1, server.received().count { it.query?.split("&")?.contains("partNumber=1") == true })
    }
}
