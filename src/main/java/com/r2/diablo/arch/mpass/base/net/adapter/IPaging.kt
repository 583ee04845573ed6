/*
 * Paging contract giving the first and next page index to request.
 */
package com.r2.diablo.arch.mpass.base.net.adapter

interface IPaging<T> {
    fun firstPageIndex(): T
    fun nextPageIndex(): T
}
