package com.r2.diablo.arch.mpass.base.mvi.viewstate

/**
 * Model-View-Intent
 * Intent <=> Action 一一映射/订阅单向的
 * Reducer: 携带new Data的Action/Intent触发一层layout的重新布局.
 * 最终的聚合的ViewState触发一次重绘
 *
 */
interface IViewState
