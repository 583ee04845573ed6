/*
 * Sealed result of a network call with four states: Success, Loading, Error and ErrorThrowable.
 * The private constructor means only these subclasses exist, and each one fixes isSuccess and
 * isLoading. Only Success sets isSuccess to true, and ErrorThrowable copies the exception message
 * and uses the code "-1".
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2

/**
 * 网络请求返回结果包装
 */
sealed class ResponseResult<out T>private constructor(
    val data: T? = null,
    val message:String? = null,
    val code: String? = null,
    val isSuccess: Boolean = true,
    val isLoading:Boolean = false,
    val detailErrorCode: String? = null
) {

     class Success<out T>(data: T, message:String? = null, code: String? = null) :
        ResponseResult<T>(data, message, code, true, isLoading = false)


    class Loading<out T>(data: T? = null) :
        ResponseResult<T>(data, isSuccess = false, isLoading = true)

     class Error<out T>(message:String?, code: String?, detailErrorCode: String? = null) :
        ResponseResult<T>(null, message, code, isSuccess = false, isLoading = false, detailErrorCode = detailErrorCode)

     class ErrorThrowable<out T>(throwable: Throwable) :
        ResponseResult<T>(null, throwable.message, "-1", isSuccess = false, isLoading = false)
}
