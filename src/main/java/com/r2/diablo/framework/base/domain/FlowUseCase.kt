package com.r2.diablo.framework.base.domain

import com.r2.diablo.framework.base.result.DataResult
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn

/**
 * A FlowUseCase can return multiple values.
 *
 * This is main-safe, which means it can be called from the main thread. Moving to a background
 * thread to do work is handled by this class.
 */
abstract class FlowUseCase<in P, R>(private val coroutineDispatcher: CoroutineDispatcher) {

    operator fun invoke(parameters: P): Flow<DataResult<R>> {
        return execute(parameters)
            .catch { e ->
                emit(DataResult.Error(Exception(e)))
            }
            .flowOn(coroutineDispatcher)
    }

    abstract fun execute(parameters: P): Flow<DataResult<R>>
}
