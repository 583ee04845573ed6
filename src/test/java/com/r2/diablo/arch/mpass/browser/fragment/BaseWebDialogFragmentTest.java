/*
 * Opens BaseWebDialogFragment through the gundamx facade, the way other pages do, rather than by
 * building it directly. The test finds the fragment by its class name as tag and checks three
 * things: the dialog is showing, its web view loaded the bundle's URL, and the view is centred at
 * the bundle's width and height converted from dp. A back press then has to dismiss the dialog and
 * remove the fragment.
 */
package com.r2.diablo.arch.mpass.browser.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.arch.library.base.util.DeviceUtil;
import com.r2.diablo.arch.mpass.launcher.activity.MainActivity;
import com.r2.diablo.base.webview.DiabloUCWebView;
import com.r2.diablo.framework.windvane.view.WVDiabloBaseWebFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job: the web dialog, started as a gundamx dialog page, shows its page centred at the bundle's size and closes on back. */
@RunWith(RobolectricTestRunner.class)
public class BaseWebDialogFragmentTest {

    @Test
    public void showsThePageInACentredDialogOfTheBundlesSizeAndCloses() throws Exception {
        // The host MainActivity comes from the web layer's own start helper, so the facade has an
        // activity to attach the dialog to.
        MainActivity host = WVDiabloBaseWebFragmentTest.start();
        Bundle args = new Bundle();
        args.putInt("width", 300);
        args.putInt("height", 200);
        args.putString("url", "https://web.app.example/notice");
        // The "width" and "height" arguments are dp values, and "url" is the page to load.
        FrameworkFacade.getInstance().getEnvironment().startDialogFragment(BaseWebDialogFragment.class.getName(), args, null);
        // Idling the main looper runs the pending fragment transaction, without which the lookup
        // below would find nothing.
        shadowOf(Looper.getMainLooper()).idle();

        BaseWebDialogFragment dialog = (BaseWebDialogFragment) host.getSupportFragmentManager()
                .findFragmentByTag(BaseWebDialogFragment.class.getName());
        assertTrue(dialog.getDialog().isShowing());
        DiabloUCWebView webView = dialog.getWebView();
        // The web view must be the direct child of the fragment's root view, so its FrameLayout
        // params decide its placement.
        assertSame(dialog.getView(), webView.getParent());
        assertEquals("https://web.app.example/notice", shadowOf(webView).getLastLoadedUrl());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        // Bundle sizes are converted with the host's density, so 300 dp is compared with
        // dp2px(300), not with 300.
        assertEquals(DeviceUtil.dp2px(host, 300f), params.width);
        assertEquals(DeviceUtil.dp2px(host, 200f), params.height);
        assertEquals(Gravity.CENTER, params.gravity);

        // Going back through the dialog itself must remove the fragment too, not just hide the
        // window.
        dialog.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertNull(host.getSupportFragmentManager().findFragmentByTag(BaseWebDialogFragment.class.getName()));
    }
}
