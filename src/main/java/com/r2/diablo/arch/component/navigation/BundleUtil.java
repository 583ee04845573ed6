package com.r2.diablo.arch.component.navigation;

/**
 * The navigation layer's name for the app's Bundle readers: the same helpers as
 * {@link com.r2.diablo.arch.library.base.util.BundleUtil} (e.g. {@code getString(bundle, key, def)}).
 */
public class BundleUtil extends com.r2.diablo.arch.library.base.util.BundleUtil {
}
