/*
 * FailureWithCode is a RemoteDataResult<Nothing>, so through the out variance it fits any data
 * type; msg may be null.
 */
package com.r2.diablo.framework.base.result

/** The outcome of a server call: its data, or the server's failure code and message. */
sealed class RemoteDataResult<out T> {
    data class Success<out T>(val data: T) : RemoteDataResult<T>()
    data class FailureWithCode(val code: Long, val msg: String?) : RemoteDataResult<Nothing>()
}
