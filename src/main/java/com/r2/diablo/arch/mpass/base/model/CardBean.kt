/*
 * Parcels a card item. The custom Parceler writes the inherited listItemType, title and link, then
 * the card's own fields. create reads them back into a fresh CardBean in the same order.
 */
package com.r2.diablo.arch.mpass.base.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parceler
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

    companion object : Parceler<CardBean> {
        /**
         * This order must mirror create exactly, because a Parcel stores no field names and one
         * mismatch misreads every value after it.
         */
        override fun CardBean.write(parcel: Parcel, flags: Int) {
            parcel.writeInt(listItemType)
            parcel.writeString(title)
            parcel.writeSerializable(link)
            parcel.writeLong(materialId)
            parcel.writeLong(groupId)
            parcel.writeStringList(imageUrls)
            parcel.writeInt(player)
            parcel.writeSerializable(video)
            parcel.writeParcelable(game, flags)
        }

        override fun create(parcel: Parcel): CardBean = CardBean().apply {
            listItemType = parcel.readInt()
            title = parcel.readString()
            // link and video travel as Java-serialized objects and come back through a cast, so
            // their classes must stay Serializable.
            link = parcel.readSerializable() as LinkBean?
            materialId = parcel.readLong()
            groupId = parcel.readLong()
            imageUrls = parcel.createStringArrayList()
            player = parcel.readInt()
            video = parcel.readSerializable() as VideoInfo?
            game = parcel.readParcelable(MiniGameBean::class.java.classLoader)
        }
    }
}
