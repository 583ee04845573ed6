/*
 * Singleton registry of DXAbsDinamicDataParser objects, grouped by namespace.
 */
package com.r2.diablo.arch.ability.nsmap

import com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser

object DxParserNsMap: NamespaceMapCenter<DXAbsDinamicDataParser>()
