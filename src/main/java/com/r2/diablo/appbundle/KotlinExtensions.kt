/*
 * Bridges the callback-style BundleCall into suspend functions. await resumes with the response's
 * data, while awaitNullable resumes with the whole BundleResponse and forwards coroutine
 * cancellation to cancel(). Both resume with the throwable passed to onFailure.
 */
@file:JvmName("KotlinExtensions")

package com.r2.diablo.appbundle

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * This suspension is not cancellable. A second callback invocation would throw
 * IllegalStateException, because the continuation was already resumed.
 */
suspend fun <T : Any> BundleCall<T>.await(): T {
    return suspendCoroutine { continuation ->
        enqueue(object : BundleCallBack<T> {
            override fun onResponse(call: BundleCall<T>, response: BundleResponse<T>) {
                continuation.resumeWith(Result.success(response.data))
            }

            override fun onFailure(call: BundleCall<T>?, t: Throwable) {
                continuation.resumeWithException(t)
            }
        })
    }
}

suspend fun <T : Any> BundleCall<T>.awaitNullable(): BundleResponse<T> {
    return suspendCancellableCoroutine { continuation ->
        continuation.invokeOnCancellation {
            cancel()
        }
        enqueue(object : BundleCallBack<T> {
            override fun onResponse(call: BundleCall<T>, response: BundleResponse<T>) {
                continuation.resumeWith(Result.success(response))
            }

            override fun onFailure(call: BundleCall<T>?, t: Throwable) {
                continuation.resumeWithException(t)
            }
        })
    }
}

// 挂起当前协程，在Default调度器上以该异常恢复
suspend fun suspendAndThrowException(e: java.lang.Exception): Nothing {
    suspendCoroutineUninterceptedOrReturn<Nothing> { continuation ->
        Dispatchers.Default.dispatch(continuation.context, Runnable {
            // The exception reaches the caller only when this Runnable runs, so the function never
            // returns normally.
            continuation.intercepted().resumeWithException(e)
        })
        // Returning COROUTINE_SUSPENDED tells the runtime the coroutine has suspended and will be
        // resumed by the dispatched Runnable.
        COROUTINE_SUSPENDED
    }
}
