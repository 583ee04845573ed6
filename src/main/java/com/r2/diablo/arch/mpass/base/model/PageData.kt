/*
 * Generic page of results plus its PageInfo. The Parceler writes the list untyped and the page as
 * a Parcelable, and create rebuilds it as a PageData<Any>.
 */
package com.r2.diablo.arch.mpass.base.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.r2.diablo.arch.component.maso.core.network.net.model.paging.PageInfo
import kotlinx.parcelize.Parceler
import kotlinx.parcelize.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
open class PageData<T> :Parcelable {
    var list: List<T>? = null
    var page: PageInfo? = null

    companion object : Parceler<PageData<*>> {
        override fun PageData<*>.write(parcel: Parcel, flags: Int) {
            parcel.writeList(list)
            parcel.writeParcelable(page, flags)
        }

        override fun create(parcel: Parcel): PageData<*> = PageData<Any>().apply {
            // readArrayList loads the elements with PageData's class loader, so their types must
            // be resolvable from it.
            list = parcel.readArrayList(PageData::class.java.classLoader)
            page = parcel.readParcelable(PageInfo::class.java.classLoader)
        }
    }
}
