package com.r2.diablo.base.monitor;

/**
 * Handler that a web container hands business stat logs to (IWindvaneAdapter.bizStatHandler,
 * WebViewSettings.Builder.setBizAcLogStatHandler). No caller invokes a member on it.
 */
public interface BizStatHandler {
}
