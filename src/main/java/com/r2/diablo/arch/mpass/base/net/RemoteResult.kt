/*
 * Either a success value or a Throwable; covariance plus Nothing lets Failure fit any
 * RemoteResult<T>.
 */
package com.r2.diablo.arch.mpass.base.net

sealed class RemoteResult<out T> {
    data class Success<out T>(val value: T) : RemoteResult<T>()

    data class Failure(val throwable: Throwable) : RemoteResult<Nothing>()
}
