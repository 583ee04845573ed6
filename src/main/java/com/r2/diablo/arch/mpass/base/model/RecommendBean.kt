/*
 * Parcels a recommendation slot. The Parceler writes the inherited type, title and link, then
 * position, rank, style, size and the card list, and create reads them back in that order into a
 * new RecommendBean.
 */
package com.r2.diablo.arch.mpass.base.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
class RecommendBean : TitleBean(), Parcelable {
    var positionId: Long = 0
    var rank = 0
    var style: StyleBean? = null
    var size = 0
    var materials: List<CardBean>? = null

    companion object : Parceler<RecommendBean> {
        override fun RecommendBean.write(parcel: Parcel, flags: Int) {
            parcel.writeInt(listItemType)
            parcel.writeString(title)
            parcel.writeSerializable(link)
            parcel.writeLong(positionId)
            parcel.writeInt(rank)
            parcel.writeParcelable(style, flags)
            parcel.writeInt(size)
            // writeList writes each CardBean as a Parcelable value, so every card goes through
            // CardBean's own Parceler.
            parcel.writeList(materials)
        }

        @Suppress("UNCHECKED_CAST")
        override fun create(parcel: Parcel): RecommendBean = RecommendBean().apply {
            listItemType = parcel.readInt()
            title = parcel.readString()
            link = parcel.readSerializable() as LinkBean?
            positionId = parcel.readLong()
            rank = parcel.readInt()
            style = parcel.readParcelable(StyleBean::class.java.classLoader)
            size = parcel.readInt()
            // readArrayList resolves the elements with CardBean's class loader, and the cast to
            // List<CardBean> is unchecked, which is why create suppresses that warning.
            materials = parcel.readArrayList(CardBean::class.java.classLoader) as List<CardBean>?
        }
    }
}
