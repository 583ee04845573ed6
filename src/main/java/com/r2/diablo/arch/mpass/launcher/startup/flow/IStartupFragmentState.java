package com.r2.diablo.arch.mpass.launcher.startup.flow;

import android.os.Bundle;

/**
 *
 * {@link SplashPage}
 *
 * {@link PullupPage}
 *
 * {@link HomePage}
 *
 */
public interface IStartupFragmentState {

    /**
     * needShow decides whether this step applies. jumpTo returns true only if navigation happened.
     */
    boolean needShow(Bundle bundle);

    boolean jumpTo(Bundle bundle);

}
