/*
 * Singleton registry of DXWidgetNode objects, grouped by namespace.
 */
package com.r2.diablo.arch.ability.nsmap

import com.taobao.android.dinamicx.widget.DXWidgetNode

object DxWidgetNsMap : NamespaceMapCenter<DXWidgetNode>()
