/*
 * Inline helpers run the given callback only when the RemoteResult is the matching branch and do
 * nothing otherwise. JvmName fixes the generated Java class name.
 */
@file:JvmName("RemoteResultKt")

package com.r2.diablo.arch.mpass.base.net

internal inline fun <T> RemoteResult<T>.doSuccess(
    success: (T) -> Unit
) {
    when (this) {
        is RemoteResult.Success -> {
            success(this.value)
        }
        else -> {}
    }
}

internal inline fun <T> RemoteResult<T>.doFailure(
    failure: (throwable: Throwable) -> Unit
) {
    when (this) {
        is RemoteResult.Failure -> {
            failure(this.throwable)
        }
        else -> {}
    }
}
