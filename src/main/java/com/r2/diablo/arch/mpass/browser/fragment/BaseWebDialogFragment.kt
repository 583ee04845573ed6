/*
 * Dialog that shows a web page at a fixed size, centred in its layout. Width, height in dp and the
 * URL are stored either from the bundle or from a JSON object through setRemoteParam, and are read
 * once when onCreateView builds the view, so they must be set before the dialog is created.
 */
package com.r2.diablo.arch.mpass.browser.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.FragmentManager

import com.google.gson.JsonObject
import com.r2.diablo.arch.mpass.base.R
import com.r2.diablo.framework.windvane.DiabloUCWebViewDialogFragment

class BaseWebDialogFragment : DiabloUCWebViewDialogFragment() {
    private var mWebViewWidth = 0
    private var mWebViewHeight = 0
    private var mUrl = ""
    private val KEY_WIDTH = "width"
    private val KEY_HEIGHT = "height"

    /**
     * Sizes the web view from the stored dp values through DeviceUtil.dp2px, loads the URL and
     * adds the view to the root, which must be a FrameLayout for the cast to succeed.
     */
    private fun refreshWebView(view: View) {
        val layoutParams = webView.layoutParams
        val params = FrameLayout.LayoutParams(layoutParams)
        params.width = com.r2.diablo.arch.library.base.util.DeviceUtil.dp2px(context, mWebViewWidth.toFloat())
        params.height = com.r2.diablo.arch.library.base.util.DeviceUtil.dp2px(context, mWebViewHeight.toFloat())
        params.gravity = Gravity.CENTER
        webView.layoutParams = params
        webView.loadUrl(mUrl)
        webView.setBackgroundColor(0xFFFFFF)
        webView.setBackgroundResource(R.drawable.mg_web_dialog_radius)
        (view as FrameLayout).addView(webView)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = LayoutInflater.from(context).inflate(R.layout.mg_fragment_dialog_webview, null)
        refreshWebView(view)
        return view
    }

    override fun setBundleArguments(bundleArguments: Bundle?) {
        super.setBundleArguments(bundleArguments)
        if (bundleArguments != null) {
            // getInt yields 0 for a missing key, which gives the web view zero size in that
            // dimension.
            mWebViewWidth = bundleArguments.getInt(KEY_WIDTH)
            mWebViewHeight = bundleArguments.getInt(KEY_HEIGHT)
            mUrl = bundleArguments.getString(URL).toString()
        }
    }

    fun setRemoteParam(json: JsonObject) {
        val width = json.get(KEY_WIDTH).asInt
        mWebViewWidth = width
        val height = json[KEY_HEIGHT].asInt
        mWebViewHeight = height
        val url = json["url"].asString
        mUrl = url
    }

    /**
     * Adds this fragment without the state check of a normal commit, so showing after the host has
     * saved its state does not throw, but the dialog may be lost if that state is later restored.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val transaction = manager.beginTransaction()
        transaction.add(this, tag)
        transaction.commitAllowingStateLoss()
    }
}
