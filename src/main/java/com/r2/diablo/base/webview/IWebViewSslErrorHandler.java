package com.r2.diablo.base.webview;

/**
 * The answer to a page's SSL error, as handed to IWVBridgeSource.processSslError.
 */
public interface IWebViewSslErrorHandler {
}
