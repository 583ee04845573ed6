/*
 * Holds the pre-install configuration response: game identity, timing values, prompt texts and the
 * page buttons.
 */
package com.norrirel.brivovia.modules.main.index.model.dto

import androidx.annotation.Keep

import com.google.gson.annotations.Expose

/**
 * seconds and packageTime default to 0, while the other fields are nullable. buttonList may
 * contain null entries, so consumers must check each item.
 */
@Keep
data class PreInstallConfigRespDTO(
    @Expose
    val gameId: Int?,
    /**
     * gameName	游戏名称
     */
    @Expose
    val gameName: String?,
    /**
     * seconds	总时间，单位为秒
     */
    @Expose
    val seconds: Long = 0,
    /**
     * packageTime	游戏包发布时间
     */
    @Expose
    val packageTime: Long = 0,
    /**
     * publishText	游戏即将发布文案
     */
    @Expose
    val publishText: String?,
    /**
     * openDownloadText	开启下载提示文案
     */
    @Expose
    val openDownloadText: String?,
    /**
     * defaultButtonOfPage	默认页面按钮
     */
    @Expose
    val defaultButtonOfPage: ButtonItem?,
    /**
     * buttonList	其他按钮列表
     */
    @Expose
    val buttonList: List<ButtonItem?>?
)
