/*
 * Header status callbacks for pull-to-refresh: refreshing, success, or failure with text.
 */
package com.r2.diablo.arch.component.uikit.template.refresh;

public interface IRefreshView {

    void showRefreshingStatus();

    void showRefreshSuccessStatus();

    void showRefreshFailureStatus(String refreshFailureText);
}
