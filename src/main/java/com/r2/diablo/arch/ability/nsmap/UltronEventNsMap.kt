/*
 * Singleton registry of UltronBaseSubscriber objects, grouped by namespace.
 */
package com.r2.diablo.arch.ability.nsmap

import com.r2.diablo.arch.powerpage.viewkit.event.UltronBaseSubscriber

object UltronEventNsMap : NamespaceMapCenter<UltronBaseSubscriber>()
