/*
 * Wraps a name and version in a LibraryVersion and contributes it to the LibraryVersion set, as
 * DiablobaseLinksRegister does for its module.
 */
package com.r2.diablo.base.platforminfo;

import com.r2.diablo.base.components.Component;

/** Each module registers its library name and version as one member of the LibraryVersion set. */
public final class LibraryVersionComponent {
    private LibraryVersionComponent() {
    }

    public static Component<?> create(String sdkName, String version) {
        return Component.intoSet(LibraryVersion.create(sdkName, version), LibraryVersion.class);
    }
}
