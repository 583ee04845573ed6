/*
 * Top-level constants: the log tag and the argument keys that WVDiabloBaseWebFragment reads for
 * its URL, title and flags.
 */
@file:JvmName("WVDiabloBaseWebFragmentKt")

package com.r2.diablo.framework.windvane.view

const val TAG = "DiabloBaseWebFragment"
const val URL = "url"
const val TITLE = "title"
const val TARGET = "target"
const val SHOW_ACTION_BAR = "showActionBar"
const val REFRESH = "refresh"
const val IMMERSE = "immerse"
const val NEED_LOGIN = "needLogin"
const val SHOW_LOADING = "showLoading"
