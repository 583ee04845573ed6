/*
 * Describes one entry button on the home page: its label, image, target link, web style and module
 * type, plus display options.
 */
package com.norrirel.brivovia.modules.main.index.model.dto

import androidx.annotation.Keep

import com.google.gson.annotations.Expose

@Keep
data class ButtonItem(
    /**
     * buttonName	按钮名称
     */
    @Expose
    val buttonName: String?,
    /**
     * redirectUrl	跳转链接
     */
    @Expose
    var redirectUrl: String?,
    /**
     * buttonImgUrl	按钮图片链接
     */
    @Expose
    var buttonImgUrl: String?,
    /**
     * sdkWebStyle	sdk跳转webview样式，如：normal-普通样式；fullScreen-全屏样式
     */
    @Expose
    var sdkWebStyle: String?,
    /**
     * buttonType	按钮跳转模块，如：NOTICE-公告，HOT_ACTIVITY-热门活动，ZONE_TRENDS-专区动态，SHARE-分享游戏，COMMUNITY-加入社群
     */
    @Expose
    var buttonType: String?,
    /**
     * showFrequency	展现频次
     */
    @Expose
    var showFrequency: Int = 0,
    @Expose
    var disable: Boolean = false
)
