package com.r2.diablo.arch.mpass.base.model

import android.annotation.SuppressLint
import android.os.Parcelable
import com.r2.diablo.arch.component.maso.core.network.net.model.paging.PageInfo
import kotlinx.parcelize.Parcelize

/**
 * One page of results; list and page both stay null until set.
 */
@SuppressLint("ParcelCreator")
@Parcelize
open class PageData<T> :Parcelable {
    var list: List<T>? = null
    var page: PageInfo? = null
}
