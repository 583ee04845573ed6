package com.r2.diablo.arch.mpass.base.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Serializable, so the parcelled beans that hold one carry it.
 */
@Keep
class LinkBean : Serializable {
    /**
     * 数据类型
     */
    var linkType = 0

    /**
     * 自定义文案
     */
    var linkText: String? = null

    /**
     * 跳转目标
     */
    var linkUrl: String? = null
}
