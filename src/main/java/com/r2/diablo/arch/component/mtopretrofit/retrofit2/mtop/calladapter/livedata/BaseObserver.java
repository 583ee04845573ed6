/*
 * Turns a changed value into callback calls: a successful Response goes to onSuccess, a failed
 * Response or any other value goes to onFail, and onFinish runs afterwards in every case.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.calladapter.livedata;

import android.util.Log;

import com.r2.diablo.arch.component.mtopretrofit.retrofit2.export.Response;

public class BaseObserver<T> implements IBaseObserver<T> {

    private BaseObserverCallBack<T> baseObserverCallBack;
    public BaseObserver(BaseObserverCallBack<T> baseObserverCallBack){
        this.baseObserverCallBack = baseObserverCallBack;
    }
    @Override
    public void onChanged(T t) {
        // A null or non-Response value takes the failure path with a fixed message instead of the
        // response's own error text.
        if(t instanceof Response){
            Response response = (Response)t;
            if(response.isSuccessful()){
                baseObserverCallBack.onSuccess(t);
            }else{
                baseObserverCallBack.onFail(response.getErrorMsg());
                // Logging is opt-in; the callback's default showErrorMsg returns false.
                if(baseObserverCallBack.showErrorMsg()){
                    Log.e("xxx#ErrorMsg",response.getErrorMsg());
                }
            }
        }else{
            baseObserverCallBack.onFail("系统繁忙!");
        }
        baseObserverCallBack.onFinish();
    }
}
