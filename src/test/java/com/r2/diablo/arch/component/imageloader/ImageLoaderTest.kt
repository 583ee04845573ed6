/*
 * Runs the app-create stage with only InitPhenix and InitImageLoader, then loads a red 40x20 PNG
 * from a local StandInServer through ImageLoaderFactory and DiablobaseImage and checks the drawn
 * pixels. Native graphics mode makes PNG encoding and Canvas drawing real, so colours and alpha
 * can be read back. Loads finish off the test thread, so waitFor polls a condition while idling
 * the main looper to deliver work posted there. Every test gets a fresh server and a fresh stage
 * run in start, and stop shuts the server down.
 */
package com.r2.diablo.arch.component.imageloader

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.ImageView
import com.norrirel.superlaunch.config.Configuration
import com.norrirel.superlaunch.core.task.TaskProvider
import com.norrirel.superlaunch.scheduler.MainProcessScheduler
import com.norrirel.superlaunch.task.InitPhenix
import com.norrirel.superlaunch.task.RecordTaskFinishStatusTaskFactory
import com.r2.diablo.arch.component.imageloader.phenix.AGImageView
import com.r2.diablo.arch.mpass.base.R
import com.r2.diablo.arch.mpass.launcher.config.LaunchLaunchDAGStageGraphConstruct
import com.r2.diablo.arch.mpass.launcher.task.InitImageLoader
import com.r2.diablo.base.DiablobaseApp
import com.r2.diablo.base.DiablobaseOptions
import com.r2.diablo.base.image.DiablobaseImage
import com.r2.diablo.base.image.DiablobaseImageSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import standin.StandInServer
import java.io.ByteArrayOutputStream
import java.net.ServerSocket

/** Images after the app-create stage has run InitPhenix and InitImageLoader; the PNG comes from the local stand-in server. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageLoaderTest {
    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        // Encodes an all-red 40x20 ARGB bitmap as PNG at quality 100; every path under /img/
        // returns these same bytes whatever file name is asked for.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        server = StandInServer.start(0)
        server.route("/img/") { StandInServer.send(it, 200, "image/png", png) }
        DiablobaseApp.initializeApp(app, DiablobaseOptions.Builder().setAppKey("APP_KEY_PLACEHOLDER").build())
        // The TaskProvider looks tasks up by name in this map, so any other task named by the
        // stage graph gets null.
        val tasks = mapOf("InitPhenix" to InitPhenix(), "InitImageLoader" to InitImageLoader())
        MainProcessScheduler(Configuration.Builder(RecordTaskFinishStatusTaskFactory<String, Void>(),
            TaskProvider<String, Void> { tasks[it] }, LaunchLaunchDAGStageGraphConstruct()).build()).onAppCreated(null)
    }

    @After
    fun stop() = server.stop()

    private fun url(name: String) = server.baseUrl() + "/img/" + name

    private fun waitFor(condition: () -> Boolean): Boolean {
        // Gives up after 5 seconds and returns the condition's last value, so a timeout shows up
        // as a failed assertTrue.
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            // Idling the main looper on each pass delivers work posted there, such as setting the
            // loaded drawable.
            shadowOf(Looper.getMainLooper()).idle()
        }
        return condition()
    }

    /**
     * Laid out at 40x40 by default, so (20,20) is the centre and (1,1) or (1,38) sit in the
     * corners the tests probe.
     */
    private fun agView(width: Int = 40, height: Int = 40) = AGImageView(app).apply { layout(0, 0, width, height) }

    /** The view as it is drawn. */
    private fun ImageView.shot() = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }

    /**
     * Null for anything that is not a ColorDrawable, so comparing against a colour fails once a
     * bitmap is shown.
     */
    private fun color(drawable: Any?) = (drawable as? ColorDrawable)?.color

    /**
     * Keeps only the bitmap of a completed load and the throwable of a failed one; start and
     * cancel do nothing.
     */
    private class Callback : LoadImageCallback {
        var bitmap: Bitmap? = null
        var failed: Throwable? = null
        override fun onLoadingStarted(url: String?) {}
        override fun onLoadingComplete(url: String?, bitmap: Bitmap?) { this.bitmap = bitmap }
        override fun onLoadingFailed(url: String?, throwable: Throwable?) { failed = throwable }
        override fun onLoadingCancelled(url: String?) {}
    }

    @Test
    fun theStageStartsBothTasks() {
        assertNotNull(DiablobaseImage.getInstance().mImageSettings)
    }

    @Test
    fun agImageViewShowsThePlaceholderThenTheImageInACircle() {
        val view = agView()
        ImageLoaderFactory.getImageLoader().loadImage(url("circle.png"), view, Options().setCircle(true).apply {
            placeholderRes = R.color.mg_state_bg_color_default
        })
        // Right after loadImage, before any idling, the view already shows the placeholderRes
        // colour as a ColorDrawable.
        assertEquals(app.getColor(R.color.mg_state_bg_color_default), color(view.drawable))
        // The load is done once the drawable is neither null nor the placeholder ColorDrawable.
        assertTrue(waitFor { view.drawable !is ColorDrawable && view.drawable != null })
        val shot = view.shot()
        assertEquals(Color.RED, shot.getPixel(20, 20))
        // Corner pixel (1,1) lies outside the circle inscribed in the 40x40 view, so it must be
        // fully transparent while the centre stays red.
        assertEquals(0, Color.alpha(shot.getPixel(1, 1)))
    }

    @Test
    fun roundedCornersLandOnTheCornersNamed() {
        val view = agView()
        ImageLoaderFactory.getImageLoader().loadImage(url("corner.png"), view, Options().apply { leftBottomRadius = 16f })
        assertTrue(waitFor { view.drawable != null })
        val shot = view.shot()
        // Only leftBottomRadius is set: with a 16 px radius, (1,38) near the bottom-left corner is
        // cut away, while (38,38) bottom-right and (1,1) top-left stay red.
        assertEquals(0, Color.alpha(shot.getPixel(1, 38)))
        assertEquals(Color.RED, shot.getPixel(38, 38))
        assertEquals(Color.RED, shot.getPixel(1, 1))
    }

    @Test
    fun plainImageViewGetsTheCircleFromAProcessor() {
        val view = ImageView(app)
        ImageLoaderFactory.getImageLoader().loadImage(url("plain.png"), view, Options().setCircle(true))
        // A plain ImageView gets the circle baked into the bitmap itself: it is 20 px wide, the
        // shorter side of the 40x20 image, with red at the centre (10,10) and a transparent corner
        // at (0,0).
        assertTrue(waitFor { view.drawable is BitmapDrawable })
        val bitmap = (view.drawable as BitmapDrawable).bitmap
        assertEquals(20, bitmap.width)
        assertEquals(Color.RED, bitmap.getPixel(10, 10))
        assertEquals(0, Color.alpha(bitmap.getPixel(0, 0)))
    }

    @Test
    fun anUnreachableUrlShowsTheErrorImageAndReportsFailure() {
        // Opening and closing a ServerSocket on port 0 yields a free local port with nothing
        // listening, so the fetch below cannot connect.
        val port = ServerSocket(0).use { it.localPort }
        val callback = Callback()
        val view = agView()
        ImageLoaderFactory.getImageLoader().loadImage("http://127.0.0.1:$port/a.png", view, Options().setLoadImageCallback(callback).apply {
            errorRes = R.color.mg_page_color_gray
        })
        assertTrue(waitFor { callback.failed != null })
        // Besides the failure callback, the view ends up showing the errorRes colour as a
        // ColorDrawable.
        assertEquals(app.getColor(R.color.mg_page_color_gray), color(view.drawable))
    }

    /** The push notification path: a bitmap for the caller, once fetched, then from the memory cache. */
    @Test
    fun diablobaseImageLoadsABitmapOnceThenFromTheCache() {
        val first = Callback()
        // With limitSize(20, 10), the 40x20 image comes back to the callback 20 px wide.
        DiablobaseImage.getInstance().loadImage(url("push.png"), Options().limitSize(20, 10).setLoadImageCallback(first))
        assertTrue(waitFor { first.bitmap != null })
        assertEquals(20, first.bitmap!!.width)
        val again = Callback()
        DiablobaseImage.getInstance().loadImage(url("push.png"), Options().limitSize(20, 10).setLoadImageCallback(again))
        assertTrue(waitFor { again.bitmap != null })
        // Both loads used the same url and size limit, and the server saw push.png only once, so
        // the second bitmap came from the memory cache.
        assertEquals(1, server.received().count { it.path.endsWith("push.png") })

        val failed = Callback()
        // Swapping the scheme gives a file url the loader cannot read, and the failure reaches the
        // callback's throwable.
        DiablobaseImage.getInstance().loadImage(url("push.png").replace("http", "file"), Options().setLoadImageCallback(failed))
        assertTrue(waitFor { failed.failed != null })
    }

    @Test
    fun urlRulesRewriteWhatTheLoaderFetches() {
        val view = agView(300, 200)
        // This path matches a url rule, so the fetched url gains the resize query asserted below
        // instead of being fetched as given.
        DiablobaseImage.getInstance().loadImage(url("avatar.wdjimg.com/a.png"), view)
        assertTrue(waitFor { view.drawable != null })
        assertEquals("x-oss-process=image%2Fresize%2Cl_252", server.received().last().query)

        // With openABT on, registerImageAb maps old.png to new.png under the given page and slot,
        // so loading old.png makes the server receive a request for /img/new.png.
        DiablobaseImage.getInstance().initialize(DiablobaseImageSettings.Builder().setOpenABT(true).build())
        DiablobaseImage.getInstance().registerImageAb(url("old.png"), "home", "bg", url("new.png"))
        val plain = ImageView(app)
        DiablobaseImage.getInstance().loadImage(url("old.png"), plain)
        assertTrue(waitFor { plain.drawable != null })
        assertEquals("/img/new.png", server.received().last().path)
    }
}
