/*
 * Switches a load-more footer between the hidden, has-more and error states.
 */
package com.r2.diablo.arch.component.hradapter.template.loadmore;

/**
 * The states a load-more footer shows.
 */
public interface ILoadMoreView {

    void hideLoadMoreStatus();

    void showHasMoreStatus();

    void showLoadMoreErrorStatus();
}
