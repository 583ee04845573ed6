package com.r2.diablo.arch.component.uikit.loopviewpager;

/**
 * Receives the real page index when NGLoopViewPager sees a single tap.
 */
public interface OnItemClickListener {

    /**
     * callback method to be invoked when an item in this view has been
     * clicked
     *
     * @param position Index position of the view that was clicked
     */
    void onItemClick(int position);

}
