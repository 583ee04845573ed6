package com.r2.diablo.arch.mpass.base.mvi.action

/**
 *	引用的时候使用 ActionEditComment 这样的形式
 */
interface IAction
