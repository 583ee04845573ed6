/*
 * Builds a configurable top bar by inflating a layout, taken from the toolbar_layout_id attribute
 * or a default, and then choosing which child views show from an integer mode. Every constructor
 * funnels into init, which reads the attributes, inflates, and looks up the child views. It then
 * sizes the status-bar spacer, registers tracking items on the back, close and search views, and
 * finally applies the mode through setModel. The action setters wrap the caller's listener so the
 * tracking item gets extra fields (keyword, end time, duration) before the caller's listener runs.
 * A custom layout must contain every id looked up in init, since all fields are filled from it.
 */
package com.r2.diablo.arch.mpass.base.uikit

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.r2.diablo.arch.mpass.base.R
import com.r2.diablo.arch.mpass.base.stat.TechMonitor
import com.r2.diablo.arch.mpass.base.stat.CT_START_TIME
import com.r2.diablo.arch.mpass.base.utils.StatusBarUtil
import com.r2.diablo.sdk.tracker.TrackItem

/**
 * Toolbar组件，自定义toolbar使用。
 */
class MGToolbar : ConstraintLayout {

    private lateinit var mIvBack: View
    private lateinit var mTvTitle: TextView
    /**
     * Its AutoTextSwitcher is tracked in init and compared against the clicked view in
     * setSearchAction.
     */
    private lateinit var mSearchbar: MainSearchbar
    private lateinit var mIvSearch: View
    private lateinit var mEtSearch: EditText
    private lateinit var mTvRecord: TextView
    private lateinit var mTvRule: TextView
    private lateinit var mIvClose: View
    /**
     * Spacer whose height is set to the status bar height in init.
     */
    private lateinit var mStatusBar: View

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    /**
     * With null attrs the default layout and mode 0 are used.
     */
    fun init(attrs: AttributeSet?) {

        var layoutId: Int = R.layout.mg_main_fragment_toolbar
        var mode: Int = 0

        attrs?.run {
            // The TypedArray must be recycled once both values are read, which the next lines do.
            val array = this@MGToolbar.context.obtainStyledAttributes(attrs, R.styleable.MGToolbar)
            layoutId = array.getResourceId(R.styleable.MGToolbar_toolbar_layout_id, R.layout.mg_main_fragment_toolbar)
            mode = array.getInt(R.styleable.MGToolbar_toolbar_mode, 0)
            array.recycle()
        }

        // Attaching to this makes the inflated layout a child of the toolbar, so the findViewById
        // calls below search it.
        LayoutInflater.from(context).inflate(layoutId, this, true)

        mIvBack = findViewById(R.id.iv_back)
        mTvTitle = findViewById(R.id.tv_title)
        mSearchbar = findViewById(R.id.search_bar)
        mIvSearch = findViewById(R.id.btn_search)
        mIvClose = findViewById(R.id.iv_close)
        mEtSearch = findViewById(R.id.et_search)
        mTvRecord = findViewById(R.id.tv_record)
        mTvRule = findViewById(R.id.tv_rule)
        mStatusBar = findViewById(R.id.status_bar)

        // Reserves a strip exactly as tall as the status bar at the top of the toolbar.
        mStatusBar.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, StatusBarUtil.getStatusBarHeight(context))

        TrackItem.track(mIvBack, "back")
                .withVirtualPageName(PV_ID)
        // ct_start is captured when the toolbar is built; setCloseAction adds ct_end and length
        // when close is clicked.
        TrackItem.track(mIvClose, "close")
                .put("ct_start", TechMonitor.buildClientTime())
                .withVirtualPageName(PV_ID)
        // The switcher and the search button share the "search" name, so both report as the same
        // control.
        TrackItem.track(mSearchbar.getAutoTextSwitcher(), "search")
                .withVirtualPageName(PV_ID)
        TrackItem.track(mIvSearch, "search")
                .withVirtualPageName(PV_ID)
        // Applied last because it changes the visibility of the views found above.
        setModel(mode)
    }

    fun setTitle(title: String?) {
        mTvTitle.text = title
    }

    /**
     * Title and close are shown in every mode, and each listed mode then sets back, search bar,
     * edit text, record and rule. A value outside 0..6 leaves those views as they were. Modes 0
     * and 1 produce the same result. Only mode 6 touches mIvSearch, so in other modes it keeps its
     * layout visibility.
     */
    fun setModel(model: Int) {
        mTvTitle.visibility = View.VISIBLE
        mIvClose.visibility = View.VISIBLE
        when (model) {
            0 -> {
                mIvBack.visibility = View.GONE
                mSearchbar.visibility = View.VISIBLE
                mEtSearch.visibility = View.GONE
                mTvRecord.visibility = View.GONE
                mTvRule.visibility = View.GONE
                setBackgroundResource(R.color.mg_page_color_gray)
            }
            1 -> {
                mIvBack.visibility = View.GONE
                mSearchbar.visibility = View.VISIBLE
                mEtSearch.visibility = View.GONE
                mTvRecord.visibility = View.GONE
                mTvRule.visibility = View.GONE
                setBackgroundResource(R.color.mg_page_color_gray)
            }
            2 -> {
                mIvBack.visibility = View.GONE
                mSearchbar.visibility = View.GONE
                mEtSearch.visibility = View.GONE
                mTvRecord.visibility = View.VISIBLE
                mTvRule.visibility = View.VISIBLE
                // Mode 2 is the only one with a transparent background; the rest use the gray page
                // color.
                setBackgroundResource(R.color.mg_color_transparent)
            }
            3 -> {
                mIvBack.visibility = View.GONE
                mSearchbar.visibility = View.GONE
                mEtSearch.visibility = View.GONE
                mTvRecord.visibility = View.GONE
                mTvRule.visibility = View.GONE
                setBackgroundResource(R.color.mg_page_color_gray)
            }
            4 -> {
                mIvBack.visibility = View.VISIBLE
                mSearchbar.visibility = View.GONE
                mEtSearch.visibility = View.VISIBLE
                mTvRecord.visibility = View.GONE
                mTvRule.visibility = View.GONE
                // Turns the edit text's right-hand drawable into a clear button while it has text.
                setupClearButtonWithAction(mEtSearch)
                setBackgroundResource(R.color.mg_page_color_gray)
            }
            5 -> {
                mIvBack.visibility = View.VISIBLE
                mSearchbar.visibility = View.GONE
                mEtSearch.visibility = View.GONE
                mTvRecord.visibility = View.GONE
                mTvRule.visibility = View.GONE
                setBackgroundResource(R.color.mg_page_color_gray)
            }
            6 -> {
                mIvBack.visibility = View.VISIBLE
                mSearchbar.visibility = View.GONE
                mEtSearch.visibility = View.GONE
                mTvRecord.visibility = View.GONE
                mTvRule.visibility = View.GONE
                mIvSearch.visibility = View.VISIBLE
                setBackgroundResource(R.color.mg_page_color_gray)
            }
        }
    }

    val searchBar: MainSearchbar?
        get() = mSearchbar

    val searchInput: EditText?
        get() = mEtSearch

    /**
     * One proxy serves both mIvSearch and mSearchbar. The keyword is added to the tracking item
     * only when the clicked view is the search bar's AutoTextSwitcher, and the caller's listener
     * always runs afterwards.
     */
    fun setSearchAction(listener: OnClickListener) {
        val listenerProxy: OnClickListener = OnClickListener {
            if (it == mSearchbar.getAutoTextSwitcher()) {
                TrackItem.getItem(it)?.put("keyword", mSearchbar.getAutoTextSwitcher().getCurrentText())
            }
            listener.onClick(it)
        }
        mIvSearch.setOnClickListener(listenerProxy)
        mSearchbar.setOnClickListener(listenerProxy)
    }

    fun setCloseAction(listener: OnClickListener) {
        // Example: if CT_START_TIME is 1000 and uptimeMillis is 6000 at the click, length is 5000
        // ms. The tracking fields are written before the caller's listener runs.
        mIvClose.setOnClickListener {
            TrackItem.getItem(it)?.run {
                put("ct_end", TechMonitor.buildClientTime())
                put("length", SystemClock.uptimeMillis() - CT_START_TIME)
            }
            listener.onClick(it)
        }
    }

    fun setBackAction(listener: OnClickListener) {
        mIvBack.setOnClickListener(listener)
    }

    /**
     * Null becomes empty text, and the cursor moves to the end; for "abc" the selection is placed
     * at 3.
     */
    fun setSearchText(keyword: String?) {
        mEtSearch.setText(keyword ?: "")
        mEtSearch.setSelection(mEtSearch.length())
    }

    val autoTextSwitcher: AutoTextSwitcher?
        get() = mSearchbar.getAutoTextSwitcher()

    companion object {

        // Virtual page name shared by all four tracking items registered in init.
        private const val PV_ID = "top-bar"
    }
}
