package com.r2.diablo.middleware.core;

/**
 * A service that a split offers to the app (looked up through AppBundleNavation.getAppBundleService).
 */
public interface IAppBundleService {
}
