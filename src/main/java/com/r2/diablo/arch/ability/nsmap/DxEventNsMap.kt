/*
 * Singleton registry of DXAbsEventHandler objects, grouped by namespace.
 */
package com.r2.diablo.arch.ability.nsmap

import com.taobao.android.dinamicx.DXAbsEventHandler

object DxEventNsMap : NamespaceMapCenter<DXAbsEventHandler>()
