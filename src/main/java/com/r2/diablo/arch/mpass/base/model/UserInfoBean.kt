/*
 * User account data built by fastjson through the annotated constructor. Missing keys keep their
 * zero or null defaults.
 */
package com.r2.diablo.arch.mpass.base.model

import androidx.annotation.Keep
import com.alibaba.fastjson.annotation.JSONCreator

@Keep
data class UserInfoBean @JSONCreator constructor(
    var coin: Long = 0L,
    var uid: Long = 0,
    var nick: String? = null,
    var mobile: String? = null,
    var realNameState: Int = 0)
