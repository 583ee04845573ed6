/*
 * Declares usage access and overlay as supported, each started by the inherited BaseRomCompat code
 * unchanged.
 */
package com.r2.diablo.arch.library.base.romcompat.impl;

/**
 * QIKU rom compat: the stock settings launches of {@link BaseRomCompat}.
 */
public class QikuRomCompat extends BaseRomCompat {

    @Override
    public String[] getSupportedActions() {
        return new String[]{ACTION_APP_USAGE_SETTING, ACTION_OPEN_FLOATING};
    }
}
