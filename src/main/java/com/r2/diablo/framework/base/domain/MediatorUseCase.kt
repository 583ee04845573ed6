/*
 * Base for use cases whose execute method posts Result values into one shared MediatorLiveData,
 * which callers read through observe.
 */
package com.r2.diablo.framework.base.domain

import androidx.lifecycle.MediatorLiveData
import kotlin.Result

abstract class MediatorUseCase<P, R> {

    val result = MediatorLiveData<Result<R>>()

    open fun observe(): MediatorLiveData<Result<R>> = result

    abstract fun execute(parameters: P)
}
