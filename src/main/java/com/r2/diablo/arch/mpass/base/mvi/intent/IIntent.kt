package com.r2.diablo.arch.mpass.base.mvi.intent

/**
 * 用户意图，比如某个数据点击编辑
 */
interface IIntent
