package com.r2.diablo.arch.component.maso.core.network.net.model

/**
 * The paging part of a list request: page size, page number and an optional cursor.
 */
open class RequestPage(val pageSize: Int, val pageIndex: Int, val cursor: String?)
