/*
 * Holds one list's page state; resetPage starts over with a fresh PageInfo of the same page size.
 */
package com.r2.diablo.arch.component.maso.core.network.net.model.paging

/**
 * Paging by page number: [pageInfo] is the last page loaded, and its nextPageIndex() the page to
 * ask for next. resetPage() starts over at the first page.
 */
open class PageIndexPaging {
    var pageInfo: PageInfo = PageInfo(PageInfo.SIZE)

    fun resetPage() {
        pageInfo = PageInfo(pageInfo.size)
    }
}
