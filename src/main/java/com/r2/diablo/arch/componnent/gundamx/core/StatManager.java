/*
 * Keeps the delegate in a plain field; setStat replaces any earlier one and accepts null.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

/** The framework's "stat" service (see FrameworkService): holds the app's stat delegate. */
public class StatManager {
    private IStatDelegate mStat;

    public void setStat(IStatDelegate stat) {
        mStat = stat;
    }
}
