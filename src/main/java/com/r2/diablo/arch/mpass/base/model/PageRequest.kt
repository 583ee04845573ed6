/*
 * Wraps a page number into a RequestPage, fixing the other constructor arguments.
 */
package com.r2.diablo.arch.mpass.base.model

import com.r2.diablo.arch.component.maso.core.network.net.model.RequestPage

data class PageRequest(val page: Int) : RequestPage(10, page, null)
