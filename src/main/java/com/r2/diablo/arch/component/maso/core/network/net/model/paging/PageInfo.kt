package com.r2.diablo.arch.component.maso.core.network.net.model.paging

/**
 * The page info of a list response is the one the app's net layer already holds.
 */
typealias PageInfo = com.r2.diablo.arch.mpass.base.net.adapter.PageInfo
