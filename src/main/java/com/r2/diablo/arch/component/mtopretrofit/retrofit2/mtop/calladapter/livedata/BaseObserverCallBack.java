/*
 * Callback base for BaseObserver where only onSuccess must be implemented, while the failure and
 * finish hooks do nothing and error logging is off unless overridden.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop.calladapter.livedata;

public abstract class BaseObserverCallBack<T> {

    public boolean showErrorMsg(){
        return false;
    }

    public abstract void onSuccess(T t);

    public void onFail(String errorMsg){

    }

    public void onFinish(){

    }

}
