/*
 * Concrete titled web fragment adding nothing to BaseTitleWebFragment.
 */
package com.r2.diablo.arch.mpass.browser.fragment

class WebFragment : BaseTitleWebFragment()
