package com.r2.diablo.arch.mpass.base.mvi.result

/**
 * 包装数据，结果。一般是业务 result 或者是 Exception 等
 */
interface IResult
