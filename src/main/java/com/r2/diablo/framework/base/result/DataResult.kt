/*
 * Error is a DataResult<Nothing>, so through the out variance it fits any expected result type.
 */
package com.r2.diablo.framework.base.result

/** The outcome of a use case: its value, or the exception it ended with. */
sealed class DataResult<out R> {
    data class Success<out T>(val data: T) : DataResult<T>()
    data class Error(val exception: Exception) : DataResult<Nothing>()
}
