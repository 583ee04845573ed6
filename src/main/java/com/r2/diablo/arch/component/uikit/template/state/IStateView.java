/*
 * Page states a view switches between: loading, content, empty with tips, or error with a code.
 */
package com.r2.diablo.arch.component.uikit.template.state;

public interface IStateView {
    void showLoadingState();
    void showContentState();
    void showEmptyState(String tips);
    void showErrorState(int code, String errorMessage);
}
