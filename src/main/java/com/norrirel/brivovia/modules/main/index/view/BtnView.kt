/*
 * A LinearLayout that inflates one image button, shows an icon chosen from the bound ButtonItem
 * and, when tapped, either broadcasts a share notification or opens the item's redirect URL in an
 * SDK web view. Every constructor calls init(), which inflates the layout and caches the image
 * view so that setBtnData can later load an icon into it. setBtnData stores the item, then loads
 * the icon and registers the click listener, each only when its URL is non-empty. Every handled
 * click is also reported through Stat with the button name.
 */
package com.norrirel.brivovia.modules.main.index.view

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.annotation.RequiresApi

import com.norrirel.brivovia.modules.main.R
import com.norrirel.brivovia.modules.main.index.model.dto.ButtonItem
import com.r2.diablo.arch.adapter.sdk.SdkPlatform
import com.r2.diablo.arch.biz.stat.Stat
import com.r2.diablo.arch.component.imageloader.phenix.AGImageView
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade
import com.r2.diablo.arch.mpass.imageloader.ImageUtils
import com.taobao.phenix.request.SchemeInfo

class BtnView : LinearLayout, View.OnClickListener {

    companion object {
        const val RESOURCE_BG_BTN_1 = "resource_bg_btn_1"
        const val RESOURCE_BG_BTN_2 = "resource_bg_btn_2"
        const val RESOURCE_BG_BTN_3 = "resource_bg_btn_3"
        const val RESOURCE_BG_BTN_4 = "resource_bg_btn_4"
        /**
         * Uses the framework's current activity and passes a non-null sdkWebStyle through,
         * otherwise the "normal" style; a null item still reaches openSdkWebView with a null URL.
         */
        fun openBtnItem(data: ButtonItem?) {
            val currentActivity =
                FrameworkFacade.getInstance().environment.currentActivity
            if (data?.sdkWebStyle != null) {
                SdkPlatform.instance
                    .openSdkWebView(currentActivity, data?.redirectUrl, data?.sdkWebStyle)
            } else {
                SdkPlatform.instance.openSdkWebView(currentActivity, data?.redirectUrl, "normal")
            }
        }
    }

    /**
     * Set by init(); every image load targets this view.
     */
    private var icBtn: AGImageView? = null
    private var data: ButtonItem? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    private fun init() {
        LayoutInflater.from(context).inflate(R.layout.view_btn, this, true)
        icBtn = findViewById<AGImageView>(R.id.ic_btn)
    }

    /**
     * The buttonImgUrl value doubles as a key: the four resource_bg_btn names map to bundled
     * drawables, such as "resource_bg_btn_2" showing ic_community, and any other value is loaded
     * as a remote image URL.
     */
    private fun loadIcon(buttonIcon: String) {
        when (buttonIcon) {
            RESOURCE_BG_BTN_1 -> {
                ImageUtils.loadInto(icBtn, SchemeInfo.wrapRes(R.drawable.ic_notice))
            }
            RESOURCE_BG_BTN_2 -> {
                ImageUtils.loadInto(icBtn, SchemeInfo.wrapRes(R.drawable.ic_community))
            }
            RESOURCE_BG_BTN_3 -> {
                ImageUtils.loadInto(icBtn, SchemeInfo.wrapRes(R.drawable.ic_zone_trends))
            }
            RESOURCE_BG_BTN_4 -> {
                ImageUtils.loadInto(icBtn, SchemeInfo.wrapRes(R.drawable.ic_activity))
            }
            else -> {
                ImageUtils.loadInto(icBtn, data?.buttonImgUrl)
            }
        }
    }

    fun getBtnName(): String? {
        return data?.buttonName
    }

    /**
     * setBtnData registers this view as its own listener only when redirectUrl is non-empty. For
     * buttonType "SHARE", the redirect URL is sent as "content" in a notify_share notification
     * instead of being opened, and the click is reported in both branches.
     */
    override fun onClick(v: View?) {
        if ("SHARE" == data?.buttonType) {
            data?.redirectUrl?.let {
                val bundle = Bundle()
                bundle.putString("content", it)
                FrameworkFacade.getInstance().environment.sendNotification(
                    "notify_share",
                    bundle
                )
            }
        } else {
            openBtnItem(data)
        }
        // 上报点击
        Stat.statBtnClick(data?.buttonName)
    }

    /**
     * Neither the listener nor the icon is reset here, so after rebinding to an item with empty
     * URLs the previous image and listener stay in place, and clicks then act on the new item.
     */
    fun setBtnData(item: ButtonItem?) {
        data = item
        data?.buttonImgUrl?.let {
            if (it.isNotEmpty()) {
                loadIcon(it)
            }
        }
        data?.redirectUrl?.let {
            if (it.isNotEmpty()) {
                setOnClickListener(this)
            }
        }
    }
}
