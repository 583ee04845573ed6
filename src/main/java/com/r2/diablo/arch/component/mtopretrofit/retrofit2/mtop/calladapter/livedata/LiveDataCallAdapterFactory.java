/*
 * Chooses a call adapter by a service method's return type: a type whose raw class is not LiveData
 * is declined with null, while a LiveData whose argument is not a parameterized Response is
 * rejected with an exception. On a match the element type inside Response goes to
 * LiveDataResponseCallAdapter.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.calladapter.livedata;

import androidx.lifecycle.LiveData;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.CallAdapter;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.MtopRetrofit;
import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Response;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Adapts service methods that return LiveData&lt;Response&lt;T&gt;&gt;. */
public final class LiveDataCallAdapterFactory extends CallAdapter.Factory {

    public static LiveDataCallAdapterFactory create() {
        return new LiveDataCallAdapterFactory();
    }

    private LiveDataCallAdapterFactory() {
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, MtopRetrofit retrofit) {
        if (getRawType(returnType) != LiveData.class) {
            return null;
        }
        // A raw LiveData return type, written without type arguments, passes the first check and
        // fails here.
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException("LiveData return type must be parameterized as LiveData<Response<Foo>>");
        }
        Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
        // Both a raw Response and any other wrapper, e.g. LiveData<List<Foo>>, are rejected here.
        if (getRawType(observableType) != Response.class || !(observableType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("LiveData type must be Response<Foo>");
        }
        // For LiveData<Response<User>> the adapter gets User, the upper bound of Response's first
        // type argument.
        return new LiveDataResponseCallAdapter<>(getParameterUpperBound(0, (ParameterizedType) observableType));
    }
}
