/*
 * Re-declares Observer's only method unchanged, so it stays a functional interface usable as a
 * lambda with LiveData.observe.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.calladapter.livedata;

import androidx.lifecycle.Observer;

/** An observer of the LiveData a service method returns. */
public interface IBaseObserver<T> extends Observer<T> {
    @Override
    void onChanged(T t);
}
