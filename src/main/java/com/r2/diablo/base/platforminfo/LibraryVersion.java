/*
 * Abstract name-and-version value; create is package-private, so other packages obtain instances
 * through LibraryVersionComponent.
 */
package com.r2.diablo.base.platforminfo;

/** The name and version of one Diablobase library module. */
public abstract class LibraryVersion {

    static LibraryVersion create(String libraryName, String version) {
        return new AutoValue_LibraryVersion(libraryName, version);
    }

    public abstract String getLibraryName();

    public abstract String getVersion();
}
