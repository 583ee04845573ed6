/*
 * A reversible patch: install applies it and returns its cost in milliseconds; restore undoes it.
 */
package alnevik.afu.core.hook;

import alnevik.afu.core.version.VersionInfo2;

public interface Hook {

    long install(VersionInfo2 version) throws Throwable;

    void restore(VersionInfo2 version);

    String name();
}
