/*
 * Same titled web fragment as its parent, additionally marked with TrackIgnore.
 */
package com.r2.diablo.arch.mpass.browser.fragment

import com.r2.diablo.sdk.tracker.annotation.TrackIgnore

@TrackIgnore
class WindvaneWebFragment : BaseTitleWebFragment()
