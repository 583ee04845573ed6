package com.r2.diablo.framework.base.domain

import com.r2.diablo.framework.base.log.Timber
import com.r2.diablo.framework.base.result.DataResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * A UseCase returns a single value.
 *
 * This is main-safe, which means it can be called from the main thread. Moving to a background
 * thread to do work is handled by this class.
 */
abstract class UseCase<in P, R>(private val coroutineDispatcher: CoroutineDispatcher) {

    suspend operator fun invoke(parameters: P): DataResult<out R> {
        return try {
            // execute runs on the dispatcher, and the caller resumes in its own context.
            withContext(coroutineDispatcher) {
                DataResult.Success(execute(parameters))
            }
        } catch (e: Exception) {
            Timber.d(e)
            DataResult.Error(e)
        }
    }

    @Throws(RuntimeException::class)
    abstract suspend fun execute(parameters: P): R
}
