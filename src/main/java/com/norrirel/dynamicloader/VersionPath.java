/*
 * Supplies, one method per name, the directory and file names that make up a plugin's per-version
 * storage layout.
 */
package com.norrirel.dynamicloader;

/**
 * Where one plugin's versions live under the app's files: {@code <baseDirName>/<version>/} holds
 * the plugin file {@code apkName}, its native libraries ({@code soDirName}) and its optimised code
 * ({@code dexCacheDirName}).
 */
public interface VersionPath {

    String baseDirName();

    String apkName();

    String soDirName();

    String libSoName();

    String dexCacheDirName();
}
