package com.r2.diablo.arch.mpass.base.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
open class CardBean : TitleBean(), Parcelable {
    var materialId: Long = 0
    var groupId: Long = 0
    var imageUrls: List<String>? = null
    var player = 0
    var video: VideoInfo? = null
    var game: MiniGameBean? = null
}
