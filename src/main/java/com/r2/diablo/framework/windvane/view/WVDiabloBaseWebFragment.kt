/*
 * Shows a web page inside a fragment. onCreate reads the URL and display flags from the fragment
 * arguments, and onInitView relies on them: it wires the web view to its chrome and page clients,
 * sets the error and loading views, pull-to-refresh and the keyboard listener, then loads the URL.
 * The page client reports back through the callback interface: page starts update mStatUrl, and
 * page-load completion ends a pending pull refresh. Bridge-facing methods toggle the toolbar, the
 * status bar spacer and refresh. onDestroy detaches and destroys the web view and the client.
 */
package com.r2.diablo.framework.windvane.view

import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.r2.diablo.arch.library.base.log.L
import com.r2.diablo.arch.library.base.taskexecutor.TaskExecutor
import com.r2.diablo.arch.library.base.util.BundleUtil
import com.r2.diablo.arch.library.base.util.JsonUtil
import com.r2.diablo.base.webview.IWVBridgeSource
import com.r2.diablo.base.webview.IWebViewSslErrorHandler
import com.r2.diablo.framework.windvane.R

open class WVDiabloBaseWebFragment : WVBaseWebFragment(), WVDiabloWebViewClientCallback, IWVBridgeSource {

    private var mWebView: WVDiabloUCWebView? = null
    /**
     * Both clients are lateinit and set only in onInitView, so setPictureInfo and onDestroy need
     * onInitView to have run first or they throw UninitializedPropertyAccessException.
     */
    private lateinit var mChromeClient: WVDiabloUCWebChromeClient
    private lateinit var mWebclient: WVDiabloUCWebViewClient

    var mUrl: String? = null
    var mShowLoading = false
    var mNeedLogin = false
    private var interceptBack = false
    var mImmerse = true
    var isRefreshEnable = false

    /**
     * Starts as the argument URL and is replaced by each URL the client reports in
     * onWebViewClientPageStart.
     */
    private var mStatUrl:String ?= null

    // 键盘状态监听
    private var keyboardChangeListener: KeyboardChangeListener ?= null

    override fun getContentLayout(): Int {
        return R.layout.wv_diablo_container
    }

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every flag defaults to false when its argument is absent, so mImmerse, although declared
        // true, ends up false unless the IMMERSE argument is set.
        val url = BundleUtil.getString(getBundleArguments(), URL)
        mNeedLogin = BundleUtil.getBoolean(getBundleArguments(), NEED_LOGIN, false)
        mImmerse = BundleUtil.getBoolean(getBundleArguments(), IMMERSE, false)
        isRefreshEnable = BundleUtil.getBoolean(getBundleArguments(), REFRESH, false)
        mShowLoading = BundleUtil.getBoolean(getBundleArguments(), SHOW_LOADING, false)
        mUrl = url
        mStatUrl = url
    }

    @Suppress("DEPRECATION")
    override fun onInitView(view: View) {
        // 设置状态栏沉浸式
        requireView().findViewById<View>(R.id.wv_diablo_space_status_bar_height).run {
            // Zeroing the spacer's height lets the content start at the very top of the screen.
            layoutParams.height = 0
        }
        mRootView?.findViewById<ImageView>(R.id.wv_diablo_backward)?.setOnClickListener {
            goBack()
        }
        requireView().findViewById<ImageView>(R.id.wv_diablo_close)?.setOnClickListener {
            close()
        }
        requireView().findViewById<TextView>(R.id.wv_diablo_title)?.run {
            text = BundleUtil.getString(getBundleArguments(), TITLE)
        }

        requireView().findViewById<FrameLayout>(R.id.wv_diablo_tool_bar)?.run {
            visibility =
                    if (BundleUtil.getBoolean(getBundleArguments(), SHOW_ACTION_BAR, false)) View.VISIBLE else View.GONE
        }

        mWebView = mRootView?.findViewById(R.id.wv_diablo_container_web_view)
        // Subclasses can supply their own clients by overriding the two open factory methods.
        mChromeClient = getWebChromeClient() ?: WVDiabloUCWebChromeClient()
        mWebclient = getWebViewClient() ?: WVDiabloUCWebViewClient(getActivity(), null)
        // Registers this fragment to receive the client's page start, finish and failure
        // callbacks.
        mWebclient.setClientCallback(this)
        mWebView?.setWebChromeClient(mChromeClient)
        mWebView?.setWebViewClient(mWebclient)
        // Lets the bridge reach this fragment's getSourceView, getSourceType and getSourceBundle.
        mWebView?.setWVBridgeSource(this)
        setLoadingAndErrorView()
        initRefreshLayout()
        // The refresh layout is set up first, so setPullToRefresh can then apply the REFRESH flag
        // read in onCreate.
        loadUrl(mUrl)
        setPullToRefresh(isRefreshEnable)
        setKeyboardChangeListener()
    }


    /**
     * 隐藏action bar
     */
    override fun hiddenActionBar() {
        // Each toolbar and spacer change goes through TaskExecutor.postIfNotUiThread, because
        // bridge calls do not arrive on a fixed thread.
        TaskExecutor.postIfNotUiThread(Runnable {
            requireView().findViewById<FrameLayout>(R.id.wv_diablo_tool_bar)?.visibility = View.GONE
        })
    }

    override fun showActionBar() {
        TaskExecutor.postIfNotUiThread(Runnable {
            requireView().findViewById<FrameLayout>(R.id.wv_diablo_tool_bar)?.visibility = View.VISIBLE
        })
    }

    override fun clearTranslate() {
        TaskExecutor.postIfNotUiThread(Runnable {
            requireView().findViewById<View>(R.id.wv_diablo_space_status_bar_height)?.visibility = View.GONE
        })
    }

    open fun getWebViewClient(): WVDiabloUCWebViewClient = WVDiabloUCWebViewClient(getActivity(), null)
    open fun getWebChromeClient(): WVDiabloUCWebChromeClient = WVDiabloUCWebChromeClient()

    private fun setLoadingAndErrorView() {
        // The error view is inflated without a parent; the web view's UI model takes it over.
        val errorView = LayoutInflater.from(getActivity()).inflate(R.layout.wv_diablo_layout_empty, null)
        mWebView?.wvUIModel?.setErrorView(errorView)
        // Reload refreshes the page and hides the error page in one step.
        errorView.findViewById<Button>(R.id.tv_reload).setOnClickListener {
            mWebView?.refresh()
            mWebView?.wvUIModel?.hideErrorPage()
        }
        // refreshComplete applies this same showLoading rule again after a pull refresh, because
        // the refresh listener turns loading off.
        if (mShowLoading){
            mWebView?.wvUIModel?.enableShowLoading()
        } else {
            mWebView?.wvUIModel?.disableShowLoading()
        }
        mWebView?.wvUIModel?.setLoadingView(LayoutInflater.from(getActivity()).inflate(R.layout.wv_diablo_layout_web_loading_view, null))
    }

    @Suppress("DEPRECATION")
    private fun initRefreshLayout() {
        requireView().findViewById<WVDiabloRefreshLayout>(R.id.wv_diablo_swipe_refresh)?.run {
            setOnRefreshListener {
                mWebView?.refresh()
                // The loading view stays off during a pull refresh, and refreshComplete restores
                // the showLoading setting.
                mWebView?.wvUIModel?.disableShowLoading()
            }
        }

        // While refresh is enabled, the refresh layout is on only when the page is at the top.
        mWebView?.mScrollListener = object : WVDiabloUCWebView.IScrollListener{
            override fun onScrollChanged(t: Int) {
                if (isRefreshEnable) {
                    requireView().findViewById<WVDiabloRefreshLayout>(R.id.wv_diablo_swipe_refresh)?.run {
                        setEnable(t == 0)
                    }
                }
            }
        }

        // 独立播放器都依附view设置
        // 获取独立播放器view
        getPlayView()?.let {
            // 添加到refresh view中
            requireView().findViewById<FrameLayout>(R.id.tv_play_view)?.addView(it)
            // 添加到全屏独立播放器中, only when the refresh view had no place for it: a view has one parent
            if (it.parent == null) requireView().findViewById<FrameLayout>(R.id.wv_diablo_tv_play_view)?.addView(it)
        }
    }

    /**
     * Returning null means no player view is added to either container.
     */
    open fun getPlayView(): View? {
        return null
    }

    /**
     * 键盘监听回调
     */
    private fun setKeyboardChangeListener(){
        // The listener is created only once; mRootView!! throws if the root view is absent.
        if (keyboardChangeListener == null) {
            keyboardChangeListener = KeyboardChangeListener(mRootView!!)
        }
    }

    @Suppress("DEPRECATION")
    private fun loadUrl(url: String?) : Boolean{
        // A null URL is only logged, and nothing is loaded.
        L.d("$TAG: load url = $url")
        if (url != null) {
            L.d("$TAG: load url real url = $url")
            mWebView?.loadUrl(url)
            return true
        }
        return false
    }

    override fun getSourceView(): View? {
        return mWebView
    }

    override fun getSourceType(): String {
        // A fixed source type reported to the bridge for every page in this fragment.
        return "h5"
    }

    override fun getSourceBundle(): Bundle? {
        return getBundleArguments()
    }

    override fun onBridgeCallback(name: String?, data: Any?) {

    }

    override fun onBridgeEvent(name: String?, data: Any?, extra: Any?) {

    }

    override fun goBack() {
        // Web history is walked first; only at its start is the error page cleared and back handed
        // to the activity.
        if (mWebView != null && mWebView!!.canGoBack()) {
            mWebView?.goBack()
        } else {
            if (mWebView?.wvUIModel?.isErrorShow == true) {
                mWebView?.wvUIModel?.hideErrorPage()
            }
            onActivityBackPressed()
        }
    }

    override fun onWebViewClientPageFinished(url: String?) {

    }

    override fun reload() {
        mWebView?.reload()
    }

    override fun close() {
        popFragment()
    }

    override fun setViewPageDisableTouchScroll(disable: Boolean) {

    }

    override fun setTitle(json: String?) {
        requireView().findViewById<TextView>(R.id.wv_diablo_title)?.run {
            text = json
        }
    }

    override fun processPageError(code: Int, message: String?) {

    }

    override fun processSslError(handler: IWebViewSslErrorHandler?, error: SslError?) {
    }

    override fun pullRefresh(type: String?, count: Int) {
    }

    override fun switchToTab(url: String?, index: Int) {
    }

    override fun onWebViewClientPageFailed(url: String?, code: Int, message: String?) {

    }

    override fun setPullToRefresh(isEnable: Boolean) {
        isRefreshEnable = isEnable
        requireView().findViewById<WVDiabloRefreshLayout>(R.id.wv_diablo_swipe_refresh)?.run {
            setEnable(isEnable)
        }
    }

    override fun onDestroy() {
        // Teardown order: hide the view, drop its children, detach it from its parent, destroy it,
        // then null the field so later calls see no web view.
        keyboardChangeListener?.destroy()
        mWebView?.let {
            it.visibility = View.GONE
            it.removeAllViews()
            it.parent?.let {
                (it as ViewGroup).removeView(mWebView)
            }
            it.destroy()
            mWebView = null
        }
        // Exceptions from the superclass teardown are logged and not rethrown.
        mWebclient.onDestroy()
        try {
            super.onDestroy()
        } catch (e: Exception) {
            L.e(e)
        }
    }

    override fun interceptBack(intercept: Boolean) {
        interceptBack = intercept
    }

    override fun onBackPressed(): Boolean {
        mWebView?.let {
            // A true from back() consumes the press; otherwise the superclass decides.
            if (it.back()) {
                return true
            }
        }
        return super.onBackPressed()
    }

    override fun getStatusBarHeight(): Int {
        // Returns the toolbar's height, which is 0 before layout; !! throws if the toolbar is not
        // found.
        return requireView().findViewById<FrameLayout>(R.id.wv_diablo_tool_bar)?.let { it.height}!!
    }

    fun execScript(function: String, args: MutableMap<String, String>?) {
        getActivity()?.runOnUiThread {
            // For example, execScript("onResult", mapOf("a" to "1")) evaluates onResult({"a":"1"})
            // if JsonUtil writes plain JSON, and null args give onResult(); nothing runs when
            // there is no activity.
            val str = "$function(${args?.let { JsonUtil.toJSONString(it) } ?: ""})"
            mWebView?.evaluateJavascript(str, null)
        }
    }

    override fun onBackground() {
        super.onBackground()
        // The web view is paused in the background and resumed in onForeground, keeping the two in
        // step.
        mWebView?.onPause()
    }

    override fun onForeground() {
        super.onForeground()
        mWebView?.onResume()
    }


    override fun isPullToRefresh(): Boolean {
        return isRefreshEnable
    }

    override fun isImmerse(): Boolean {
        return mImmerse
    }

    @Suppress("DEPRECATION")
    override fun onPageLoadComplete(url: String?, title: String?) {
        // All three onPageLoadComplete overloads only end a pending pull refresh.
        refreshComplete()
    }

    @Suppress("DEPRECATION")
    override fun onPageLoadComplete(url: String?, title: String?, e: String?, h: String?) {
        refreshComplete()
    }

    @Suppress("DEPRECATION")
    override fun onPageLoadComplete(bundle: Bundle?) {
        refreshComplete()
    }

    override fun onWebViewClientPageStart(url: String?) {
        mStatUrl = url
    }

    @Suppress("DEPRECATION")
    private fun refreshComplete() {
       requireView().findViewById<WVDiabloRefreshLayout>(R.id.wv_diablo_swipe_refresh)?.run {
            // Only while a refresh is running does it stop the spinner and restore the loading
            // rule from showLoading.
            if (isRefresh()){
                TaskExecutor.postIfNotUiThread(Runnable {
                    requireView().findViewById<WVDiabloRefreshLayout>(R.id.wv_diablo_swipe_refresh)?.refreshComplete()
                    if (mShowLoading) {
                        mWebView?.wvUIModel?.enableShowLoading()
                    } else {
                        mWebView?.wvUIModel?.disableShowLoading()
                    }
                })
            }
        }
    }

    fun setPictureInfo(maxCount: Int?, max: Int?) {
        mChromeClient.setMaxSelectCount(maxCount ?: 1)
        // max is in megabytes and defaults to 5, giving 5 * 1024 * 1024 = 5242880 bytes; values of
        // 2048 or more overflow Int.
        mChromeClient.setMaxSize((max ?: 5) * 1024 * 1024)
    }

}
