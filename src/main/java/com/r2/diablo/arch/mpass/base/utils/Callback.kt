/*
 * Reports an asynchronous result as either a value or an error code with a message.
 */
package com.r2.diablo.arch.mpass.base.utils

interface Callback<D> {
    fun onSuccess(result: D)
    fun onFailure(code: Int, message: String?)
}
