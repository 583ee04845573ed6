package com.r2.diablo.arch.mpass.base.model

import java.io.Serializable

/**
 * Unlike StyleBean and TitleBean, this holder is not Parcelable. It is Serializable, so the
 * parcelled CardBean that holds one carries it.
 */
class VideoInfo : Serializable {

    var id = 0
    var url: String? = null
    var title: String? = null
    var height: Int = 0
    var width: Int = 0
    var coverImage: String? = null
    var ext: String? = null
    var description: String? = null
    var operation: String? = null
    var likedCount =0L
    var isLiked =false
    var createTime:Long = 0
    var updateTime:Long = 0
    var state:Int = 0
    var duration = 0
    var explosed = false
    var size = 0
    var decoder: String? = null
    var format: String? = null
    var bitRate = 0
    var md5: String? = null
    var orientation = 0
}
