/*
 * Abstract fragment that hosts one web view inside a layout chosen by getLayoutId. Bundle
 * arguments supply the URL, source, title and title background; onCreateView inflates the layout,
 * and refreshWebView puts the lazily built web view into its container, routes page callbacks back
 * to this fragment and loads the URL. The onWebViewClientPage callbacks then toggle the loading
 * and error views, the toolbar methods act on whatever getMGToolbar returns, and foreground and
 * background changes are forwarded to a bound visibility listener.
 */
package com.r2.diablo.arch.mpass.browser.fragment

import android.graphics.Color
import android.os.Bundle
import android.taobao.windvane.extra.uc.WVUCWebView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.r2.diablo.arch.component.navigation.BundleUtil
import com.r2.diablo.arch.mpass.base.R
import com.r2.diablo.arch.mpass.base.stat.BizLogPage
import com.r2.diablo.arch.mpass.base.uikit.MGToolbar
import com.r2.diablo.arch.mpass.base.utils.Logger
import com.r2.diablo.arch.mpass.browser.webview.BaseWebView
import com.r2.diablo.framework.windvane.DiabloUCWebViewFragment
import com.r2.diablo.framework.windvane.view.WVDiabloUCWebViewClient
import com.r2.diablo.framework.windvane.view.WVDiabloWebViewClientCallback
import com.r2.diablo.sdk.metalog.MetaLog
import com.r2.diablo.sdk.tracker.TrackItem
import com.r2.diablo.sdk.tracker.TrackObservable
import com.r2.diablo.sdk.tracker.annotation.TrackSpmA
import com.r2.diablo.sdk.tracker.listener.fragment.FragmentLifecycleCallbacksCompact
import com.r2.diablo.sdk.tracker.listener.fragment.OnFragmentVisibleListener
import com.ut.mini.UTPageStatus

@TrackSpmA("9game_sdk")
abstract class BaseWebFragment : DiabloUCWebViewFragment(), BizLogPage, TrackObservable,
    FragmentLifecycleCallbacksCompact, WVDiabloWebViewClientCallback {

    private val TAG = "BaseWebFragment"

    private var mUrl: String = ""
    private var mFrom: String = ""
    var mTitle: String = ""
    var mTitleBg: String = ""


    /**
     * Each key falls back to an empty string when absent; the values must be in place before
     * onCreateView, since the URL is loaded only then.
     */
    override fun setBundleArguments(bundleArguments: Bundle?) {
        super.setBundleArguments(bundleArguments)
        mFrom = BundleUtil.getString(bundleArguments, "from", "")
        mTitle = BundleUtil.getString(bundleArguments, "title", "")
        mTitleBg = BundleUtil.getString(bundleArguments, "titleBg", "")
        mUrl = BundleUtil.getString(bundleArguments, "url", "")
        Logger.d(TAG, "get bundle value：$mFrom -- $mTitle --- $mTitleBg")
    }

    /**
     * Builds the web view only on the first call and returns the same instance afterwards; that
     * first call also reports the H5 page status to MetaLog and makes this fragment the bridge
     * source.
     */
    override fun getWebView(): WVUCWebView {
        if (mWebView == null) {
            mWebView = BaseWebView(context)
            MetaLog.get().updatePageStatus(activity, UTPageStatus.UT_H5_IN_WebView)
            mWebView.wvBridgeSource = this
            val params = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            mWebView.layoutParams = params
        }

        return mWebView
    }

    open fun getLayoutId(): Int {
        return R.layout.mg_fragment_webview
    }

    /**
     * A null or empty title leaves the toolbar title unchanged. titleBg is hex without the leading
     * hash, e.g. FF0000 is parsed as #FF0000; a string that does not parse is caught and the
     * background stays as it was.
     */
    fun setTitle(titleName: String?, titleBg: String?) {
        val toolbar = getMGToolbar()
        if (!TextUtils.isEmpty(titleName) && toolbar != null) {
            toolbar.setTitle(titleName)
        }

        if (!TextUtils.isEmpty(titleBg)) {
            try {
                val bgColor = Color.parseColor("#$titleBg")
                toolbar?.setBackgroundColor(bgColor)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** The page's own title (the bridge's setTitle); the toolbar keeps its background. */
    override fun setTitle(title: String?) {
        setTitle(title, null)
    }

    override fun showActionBar() {
        getMGToolbar()?.visibility = View.VISIBLE
    }

    /**
     * GONE rather than INVISIBLE, so the toolbar gives up its layout space.
     */
    override fun hiddenActionBar() {
        getMGToolbar()?.visibility = View.GONE
    }

    abstract fun getMGToolbar(): MGToolbar?

    private fun refreshWebView(view: View) {
        val frameLayout = view.findViewById<ViewGroup>(R.id.webview_container)
        // Reading webView here creates mWebView, so the mWebView?. calls below find it non-null.
        frameLayout.addView(webView)
        val wvDiabloUCWebViewClient = WVDiabloUCWebViewClient(context)
        // Page start, finish and failure from the client come back to the onWebViewClientPage
        // methods of this fragment.
        wvDiabloUCWebViewClient.setClientCallback(this)
        webView.webViewClient = wvDiabloUCWebViewClient
        webView.loadUrl(mUrl)

        val errorView =
            LayoutInflater.from(activity).inflate(R.layout.mg_uikit_state_error, null)
        errorView.setBackgroundColor(Color.parseColor("#F2F4F7"))
        mWebView?.wvUIModel?.errorView = errorView

        // Retry reloads the current page; the page-start callback then hides this error view
        // again.
        errorView.findViewById<View>(R.id.uikit_error_button).setOnClickListener {
            if (mWebView != null) {
                mWebView.reload()
            }
        }

        mWebView?.wvUIModel?.loadingView =
            LayoutInflater.from(activity).inflate(R.layout.mg_uikit_state_loading, null)

        mWebView?.wvUIModel?.enableShowLoading()
    }

    /**
     * Empty track item, with module and page names fixed to base and web.
     */
    override fun getTrackItem(): TrackItem {
        return TrackItem("")
    }

    override fun getModuleName(): String? {
        return "base"
    }

    override fun getPageName(): String? {
        return "web"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = LayoutInflater.from(context).inflate(getLayoutId(), null)
        refreshWebView(view)
        return view
    }

    override fun onWebViewClientPageFinished(url: String?) {
        mWebView?.wvUIModel?.hideLoadingView()
    }

    override fun onWebViewClientPageStart(url: String?) {
        mWebView?.wvUIModel?.showLoadingView()
        mWebView?.wvUIModel?.hideErrorPage()
    }

    /**
     * Shows the error view and drops the loading view, the reverse of onWebViewClientPageStart.
     */
    override fun onWebViewClientPageFailed(url: String?, code: Int, message: String?) {
        mWebView?.wvUIModel?.loadErrorPage()
        mWebView?.wvUIModel?.hideLoadingView()
    }

    /**
     * Notifies the listener after the parent's handling, with false here and true in onForeground.
     */
    override fun onBackground() {
        super.onBackground()
        mOnFragmentVisibleListener?.onVisibleChanged(this, false)
    }

    override fun onForeground() {
        super.onForeground()
        mOnFragmentVisibleListener?.onVisibleChanged(this, true)
    }

    override fun onBindFragmentVisibleListener(listener: OnFragmentVisibleListener?) {
        mOnFragmentVisibleListener = listener
    }

    var mOnFragmentVisibleListener: OnFragmentVisibleListener? = null
}
