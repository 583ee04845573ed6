/*
 * Runs the shared utility helpers against a Robolectric application, each test calling them the
 * way app code would. setUp builds the DiablobaseApp options first, because the feedback test
 * reads back the version and channel held there. The file and bitmap tests write only under the
 * application's files and cache directories. Each file test deletes its own directory at the end.
 * The density test pins the screen through a resource qualifier.
 */
package com.r2.diablo.arch.mpass.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.r2.diablo.arch.library.base.util.DeviceUtil;
import com.r2.diablo.arch.library.base.util.ViewUtils;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.DiablobaseOptions;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** FileUtil, BitmapUtil, FeedbackHelper, DeviceUtil and ViewUtils, as their callers use them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseUtilitiesTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The version "1.1.157" given here is the value the feedback URL must carry as ve=1.1.157.
        DiablobaseApp.initializeApp(app, new DiablobaseOptions.Builder().setAppKey("APP_KEY_PLACEHOLDER")
                .setApplicationPackageName("com.example.game").setAppVersion("1.1.157").build());
    }

    @Test
    public void fileUtilWritesReadsCopiesAndDeletes() {
        File dir = new File(app.getFilesDir(), "t");
        // Both the original and the copy live under dir, so the single delete at the end removes
        // the whole tree.
        String path = FileUtil.INSTANCE.createNewFile(new File(dir, "a/lines.txt").getPath(), false).getPath();
        // The first write replaces any content and the second appends "c". readFile then shows
        // that every line, the last one included, ends with "\n".
        FileUtil.INSTANCE.writeStringLines(path, Arrays.asList("a", "b"), false);
        FileUtil.INSTANCE.writeStringLines(path, Arrays.asList("c"), true);
        assertEquals(Arrays.asList("a", "b", "c"), FileUtil.INSTANCE.readStringLines(path));
        assertEquals("a\nb\nc\n", FileUtil.INSTANCE.readFile(path, "utf-8"));

        String copy = new File(dir, "b/copy.txt").getPath();
        assertTrue(FileUtil.INSTANCE.copyFile(path, copy, false));
        // The same copy a second time reports false, and the following read shows the first copy's
        // content left intact.
        assertFalse(FileUtil.INSTANCE.copyFile(path, copy, false));
        assertEquals("a\nb\nc\n", FileUtil.INSTANCE.readFile(copy, "utf-8"));
        FileUtil.INSTANCE.appendWriteToFile(copy, "d\n");
        assertEquals("a\nb\nc\nd\n", FileUtil.INSTANCE.readFile(copy, "utf-8"));

        // Deleting the directory takes its nested "a" and "b" folders with it, and reading the
        // vanished file gives null instead of throwing.
        FileUtil.INSTANCE.deleteFile(dir.getPath());
        assertFalse(dir.exists());
        assertEquals(null, FileUtil.INSTANCE.readStringLines(path));
    }

    @Test
    public void bitmapUtilShrinksAnImageIntoATemporaryFile() {
        // A 400x200 bitmap has a 2:1 ratio, so fitting it into a 100x100 box must give 100x50.
        Bitmap big = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        big.eraseColor(Color.BLUE);
        String src = new File(app.getCacheDir(), "big.png").getPath();
        assertTrue(BitmapUtil.INSTANCE.saveBitmap(big, src, Bitmap.CompressFormat.PNG, 100));

        String small = BitmapUtil.shrinkBitmapUsingTemporaryFile(app, src, 100, 100, 80);
        assertNotNull(small);
        Rect size = new Rect();
        BitmapUtil.INSTANCE.measureImageSize(small, size);
        // measureImageSize fills the Rect from the file's decoded bounds, so the expected size is
        // (0, 0, 100, 50).
        assertEquals(new Rect(0, 0, 100, 50), size);
        int pixel = BitmapUtil.INSTANCE.loadFullBitmap(small).getPixel(50, 25);
        // The centre pixel is allowed a small drift from pure blue, because the copy was
        // re-encoded at quality 80.
        assertTrue(Color.blue(pixel) > 240 && Color.red(pixel) < 16);

        assertEquals(null, BitmapUtil.shrinkBitmapUsingTemporaryFile(app, src + ".missing", 100, 100, 80));
    }

    @Test
    public void feedbackUrlCarriesTheAppAndDeviceDetails() throws Exception {
        DiablobaseOptions options = DiablobaseApp.getInstance().getOptions();
        // The space in "ch 1" becomes "+" in the URL, matching URLEncoder's form encoding.
        options.setChannelId("ch 1");
        options.setUtdid(DeviceUtil.getUtdid());
        String url = FeedbackHelper.INSTANCE.getFeedbackUrl();
        assertTrue(url, url.startsWith("https://feedback.example/feedback/index/index?instance=mobile_android_pp"
                + "&pf=145&ve=1.1.157&versionCode=3&imei="));
        // The utdid is encoded the same way, so utdid values with reserved characters still match.
        assertTrue(url, url.contains("&bi=ch+1&cu=" + DeviceUtil.getCpu() + "&jb=0&sn=" + java.net.URLEncoder.encode(DeviceUtil.getUtdid(), "UTF-8") + "&checkversion=1"));
        // Two calls must return the same utdid, otherwise the sn= value in the URL could not be
        // predicted.
        assertEquals(DeviceUtil.getUtdid(), DeviceUtil.getUtdid());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void screenAndDensityConversions() {
        // xxhdpi means density 3, so 10 dp becomes 30 px through both helpers.
        assertEquals(30, DeviceUtil.dp2px(app, 10));
        assertEquals(30, ViewUtils.dpToPxInt(app, 10));
        // A height of 640 dp at density 3 gives 1920 px.
        assertEquals(1920, DeviceUtil.getScreenHeight(app));
    }
}
