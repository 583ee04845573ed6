/*
 * The JvmName makes this a static method of class MtopCallSuspend that takes the call and the
 * continuation; MtopRetrofit calls it for suspend service methods. The coroutine suspends until
 * the enqueued call reports back, and a failure never throws into the coroutine.
 */
@file:JvmName("MtopCallSuspend")

package com.r2.diablo.arch.component.mtopretrofit.retrofit2

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Call
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Callback
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Response
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * A Kotlin suspend service method: enqueues the call and resumes with its response. A failure
 * (e.g. a reply the converter can't read) resumes with an error response "-1", as the LiveData
 * adapter gives it.
 */
suspend fun <T> Call<T>.await(): Response<T> = suspendCancellableCoroutine { continuation ->
    continuation.invokeOnCancellation { cancel() }
    // Cancellation is hooked before enqueue, so cancelling the coroutine at any point cancels the
    // call.
    enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            continuation.resume(response)
        }

        override fun onFailure(call: Call<T>, e: Throwable) {
            // e.message can be null, so the error response can carry a null message.
            continuation.resume(Response.error("-1", e.message))
        }
    })
}
