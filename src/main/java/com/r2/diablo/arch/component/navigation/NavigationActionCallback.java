package com.r2.diablo.arch.component.navigation;

/**
 * The caller's handle on a jump, passed unchanged down the interceptor chain
 * ({@link Navigation.Interceptor#intercept}); an interceptor that finishes or drops the jump
 * later keeps it for that time.
 */
public interface NavigationActionCallback {
}
