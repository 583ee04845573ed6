package com.r2.diablo.arch.mpass.base.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
class RecommendBean : TitleBean(), Parcelable {
    var positionId: Long = 0
    var rank = 0
    var style: StyleBean? = null
    var size = 0
    /**
     * Cards for this recommendation; null until set, not an empty list.
     */
    var materials: List<CardBean>? = null
}
