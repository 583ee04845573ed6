/*
 * Holds the paging cursor fields for a list request and works out which page to fetch next. update
 * and update2 copy a server page block into the fields. hasNext checks for a positive nextPage,
 * and nextPageIndex chooses the index to request. Pages count from FIRST_PAGE, which is 1, and a
 * non-positive current page is treated as the first. Parcelling is written by hand in the
 * companion Parceler, so fields are read back in the same order they are written.
 */
package com.r2.diablo.arch.mpass.base.net.adapter

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.Parceler
import kotlinx.android.parcel.Parcelize
import org.json.JSONObject

@Parcelize
open class PageInfo() : IPaging<Int>, Parcelable {

    var currPage: Int = 0
    var totalPage: Int = 0
    var total: Int = 0
    var pageCount: Int = 0
    var size: Int = 0
    var nextPage: Int = 0


    /**
     * Two objects are equal only when all six paging fields match.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (obj == null || javaClass != obj.javaClass) return false

        val that = obj as PageInfo?

        if (currPage != that!!.currPage) return false
        if (totalPage != that!!.totalPage) return false
        if (total != that!!.total) return false
        if (pageCount != that!!.pageCount) return false
        return if (size != that!!.size) false else !if (nextPage != that!!.nextPage) true else false
    }

    override fun firstPageIndex(): Int {
        return FIRST_PAGE
    }

    /**
     * Example: currPage 2 with nextPage 3 returns 3. currPage 0 or nextPage 0 returns 1, and
     * nextPage -1 is returned as it is.
     */
    override fun nextPageIndex(): Int {
        if(currPage <= 0){
            return FIRST_PAGE
        }
        return if (nextPage == 0) FIRST_PAGE else nextPage
    }

    fun prePageIndex(): Int {
        // Example: currPage 3 gives 2, while 1 or below gives FIRST_PAGE.
        return if (currPage > 1) currPage - 1 else FIRST_PAGE
    }

    fun hasNext(): Boolean {
        return hasNext(this)
    }

    fun update2(pageInfo: PageInfo?, dataSize: Int) {
        update(pageInfo)
        // A short page ends paging: with size 10 and 7 items, nextPage becomes -1, so hasNext
        // turns false.
        if (dataSize < size) {
            nextPage = INVALID_NEXT_PAGE
        }
    }

    fun update(pageInfo: PageInfo?) {
        // A null source leaves every field unchanged.
        if (pageInfo == null) return
        this.currPage = pageInfo.currPage
        this.nextPage = pageInfo.nextPage
        this.totalPage = pageInfo.totalPage
        this.pageCount = pageInfo.pageCount
        this.size = pageInfo.size
        this.total = pageInfo.total
    }

    constructor(size: Int) : this() {
        this.size = size
    }


    fun resetPage() {
        currPage = FIRST_PAGE
    }

    fun isFirstPage(): Boolean {
        return currPage == FIRST_PAGE
    }


    fun getCurrentPage(): Int {
        // A non-positive page is normalised to FIRST_PAGE and stored, so this getter changes
        // state.
        if (currPage <= 0) {
            currPage = FIRST_PAGE
        }
        return currPage
    }

    companion object : Parceler<PageInfo> {

        /**
         * The write order here must match the read order in create.
         */
        override fun PageInfo.write(parcel: Parcel, flags: Int) {
            parcel.writeInt(currPage)
            parcel.writeInt(totalPage)
            parcel.writeInt(total)
            parcel.writeInt(pageCount)
            parcel.writeInt(size)
            parcel.writeInt(nextPage)
        }

        override fun create(parcel: Parcel): PageInfo {
            val pageInfo = PageInfo()
            pageInfo.currPage = parcel.readInt()
            pageInfo.totalPage = parcel.readInt()
            pageInfo.total = parcel.readInt()
            pageInfo.pageCount = parcel.readInt()
            pageInfo.size = parcel.readInt()
            pageInfo.nextPage = parcel.readInt()
            return pageInfo
        }

        const val INVALID_NEXT_PAGE = -1
        const val FIRST_PAGE = 1
        const val SIZE = 10


        fun hasNext(pageInfo: PageInfo?): Boolean {
            // Only a positive nextPage counts, so both 0 and INVALID_NEXT_PAGE mean there are no
            // more pages.
            return pageInfo != null && pageInfo.nextPage > 0
        }

        fun isFirstPage(pageInfo: PageInfo?): Boolean {
            // A missing PageInfo counts as being on the first page.
            return pageInfo == null || pageInfo.currPage == FIRST_PAGE
        }

        @Deprecated("")
        fun parse(pageJSON: JSONObject?): PageInfo? {
            if (pageJSON == null) return null
            val pageInfo = PageInfo()
            // optInt yields 0 for absent keys, so missing fields stay at 0.
            pageInfo.size = pageJSON.optInt("size")
            pageInfo.currPage = pageJSON.optInt("currPage")
            pageInfo.totalPage = pageJSON.optInt("totalPage")
            pageInfo.total = pageJSON.optInt("total")
            pageInfo.pageCount = pageJSON.optInt("pageCount")
            pageInfo.nextPage = pageJSON.optInt("nextPage")
            return pageInfo
        }
    }

    override fun describeContents(): Int {
        return 0
    }
}
