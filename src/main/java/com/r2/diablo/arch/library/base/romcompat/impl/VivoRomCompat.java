/*
 * Declares the two stock actions as supported; the inherited BaseRomCompat code starts both
 * unchanged.
 */
package com.r2.diablo.arch.library.base.romcompat.impl;

/**
 * VIVO rom compat: the stock settings launches of {@link BaseRomCompat}.
 */
public class VivoRomCompat extends BaseRomCompat {

    @Override
    public String[] getSupportedActions() {
        return new String[]{ACTION_APP_USAGE_SETTING, ACTION_OPEN_FLOATING};
    }
}
