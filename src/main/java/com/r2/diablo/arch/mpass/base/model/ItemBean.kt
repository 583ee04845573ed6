/*
 * Base list item holding only an integer listItemType, set directly or through the secondary
 * constructor.
 */
package com.r2.diablo.arch.mpass.base.model

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
open class ItemBean() : Parcelable {
    var listItemType = 0

    constructor(listItemType: Int) : this() {
        this.listItemType = listItemType
    }
}
