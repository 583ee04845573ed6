/*
 * Holds the display style of a card and parcels it through a hand-written Parceler instead of the
 * generated field mapping. A Parcel is read in sequence, so write and create must handle the same
 * fields, in the same order, with the same types. A new field has to go in at the same position in
 * both.
 */
package com.r2.diablo.arch.mpass.base.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
class StyleBean : Parcelable {
    var styleId = 0L
    var name: String? = null
    var height = 0
    var logo: String? = null
    var title: String? = null
    var titleShowInCard = 0 //标题是否展示在卡片上, 1 展示， 0 不展示
    var subtitle: String? = null //副标题
    var desc: String? = null
    var bgColor: String? = null
    var imageUrl: String? = null
    var videoUrl: String? = null
    var showDownloadBtn = 0
    //角标样式：0隐藏；1显示“已约”（默认预约角标）；2显示“待更新”；3显示“推荐”
    var showCornerMark = 0
    var appAreaStyle = 0//卡片角标样式：0代表没有标签；1代表“新游”标签；2代表“兑换”标签;3代表领取橙券系列
    var updateNotice: String? = null//游戏关联的游戏应用、更新公告（适用于新版角标）

    companion object : Parceler<StyleBean> {
        override fun StyleBean.write(parcel: Parcel, flags: Int) {
            // styleId leads as a Long, so it must be read with readLong. Reading an Int there
            // would shift every later field.
            parcel.writeLong(styleId)
            parcel.writeString(name)
            parcel.writeInt(height)
            parcel.writeString(logo)
            parcel.writeString(title)
            parcel.writeInt(titleShowInCard)
            parcel.writeString(subtitle)
            parcel.writeString(desc)
            parcel.writeString(bgColor)
            parcel.writeString(imageUrl)
            parcel.writeString(videoUrl)
            parcel.writeInt(showDownloadBtn)
            parcel.writeInt(showCornerMark)
            parcel.writeInt(appAreaStyle)
            parcel.writeString(updateNotice)
        }

        /**
         * Starts from a default instance, then overwrites each field in exactly the order write
         * used. For example, height is the third value, an Int that follows name.
         */
        override fun create(parcel: Parcel): StyleBean = StyleBean().apply {
            styleId = parcel.readLong()
            name = parcel.readString()
            height = parcel.readInt()
            logo = parcel.readString()
            title = parcel.readString()
            titleShowInCard = parcel.readInt()
            subtitle = parcel.readString()
            desc = parcel.readString()
            bgColor = parcel.readString()
            imageUrl = parcel.readString()
            videoUrl = parcel.readString()
            showDownloadBtn = parcel.readInt()
            showCornerMark = parcel.readInt()
            appAreaStyle = parcel.readInt()
            updateNotice = parcel.readString()
        }
    }
}
