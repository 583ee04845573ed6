/*
 * Open subclass adding nothing to PageIndexPaging, giving it a local name.
 */
package com.r2.diablo.arch.mpass.base.model

import com.r2.diablo.arch.component.maso.core.network.net.model.paging.PageIndexPaging

open class Pagination : PageIndexPaging()
