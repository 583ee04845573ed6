package com.r2.diablo.base.webview;

/**
 * A party that a DiabloUCWebViewClient is made for; the client keeps it.
 */
public interface DiabloUCWebViewClientProxy {
}
