/*
 * Parcels a mini-game item. The Parceler writes the inherited listItemType and then each game
 * field, and create rebuilds a new MiniGameBean by reading them in the identical order.
 */
package com.r2.diablo.arch.mpass.base.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

/**
 * @des 小游戏Bean
 */
@SuppressLint("ParcelCreator")
@Parcelize
class MiniGameBean : ItemBean(), Parcelable {
    /**
     * 游戏名称
     */
    var name: String? = null

    /**
     * icon
     */
    var iconUrl: String? = null

    /**
     * 游戏标签列表
     */
    var tags: List<String>? = null

    /**
     * 口号
     */
    var slogan: String? = null

    /**
     * 小游戏id
     */
    var gameId: String? = null
    /**
     * 打开游戏跳转的Url
     */
    var url: String? = null
    /**
     * 小游戏平台id
     */
    var platformId: Int? = null
    /**
     * 小游戏平台名称
     */
    var platformName: String? = null
    /**
     * 平台游戏Id
     */
    var platformGameId:String ?=null

    companion object : Parceler<MiniGameBean> {
        /**
         * Adding a field means putting matching write and read calls at the same position in both
         * methods.
         */
        override fun MiniGameBean.write(parcel: Parcel, flags: Int) {
            parcel.writeInt(listItemType)
            parcel.writeString(name)
            parcel.writeString(iconUrl)
            parcel.writeStringList(tags)
            parcel.writeString(slogan)
            parcel.writeString(gameId)
            parcel.writeString(url)
            // platformId is a nullable Int, so it goes through writeValue, which records a type
            // tag and accepts null, unlike writeInt.
            parcel.writeValue(platformId)
            parcel.writeString(platformName)
            parcel.writeString(platformGameId)
        }

        override fun create(parcel: Parcel): MiniGameBean = MiniGameBean().apply {
            listItemType = parcel.readInt()
            name = parcel.readString()
            iconUrl = parcel.readString()
            // createStringArrayList returns null when writeStringList was given a null tags list,
            // so an absent list stays absent.
            tags = parcel.createStringArrayList()
            slogan = parcel.readString()
            gameId = parcel.readString()
            url = parcel.readString()
            // readValue gives back the boxed value or null, which is cast to Int?, so a null
            // platformId round-trips as null.
            platformId = parcel.readValue(Int::class.java.classLoader) as Int?
            platformName = parcel.readString()
            platformGameId = parcel.readString()
        }
    }
}
