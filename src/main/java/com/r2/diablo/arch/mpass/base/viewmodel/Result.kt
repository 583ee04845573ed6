package com.r2.diablo.arch.mpass.base.viewmodel

/**
 * @Description: 接口返回结果
 **/
class Result(val code: Int, val message: String?)
