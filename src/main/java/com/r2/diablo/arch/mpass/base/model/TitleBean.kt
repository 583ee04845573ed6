/*
 * A list item that carries a heading and an optional link. The secondary constructor also sets the
 * inherited listItemType.
 */
package com.r2.diablo.arch.mpass.base.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * 导航标题样式
 */
@SuppressLint("ParcelCreator")
@Parcelize
open class TitleBean() : ItemBean(), Parcelable {
    var title: String? = null
    var link: LinkBean? = null

    constructor(type: Int, title: String?) : this() {
        this.title = title
        listItemType = type

    }
}
