package com.r2.diablo.arch.mpass.base.mvi.repository

/**
 * 数据源 - 本地
 */
interface ILocalDataSource
