/*
 * Binds itself as a lifecycle callback to the given owner. On construction it instantiates each
 * observer class registered with FrameworkFacade and binds each one to the same owner. Lifecycle
 * and page events are fanned out to the observers in list order. onDestroy also releases every
 * observer, clears the lifecycle binding and empties the list, so later dispatches reach nobody.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BasePresenter implements LifecycleObserverIml {

    private static final String TAG = "BasePresenter";

    private List<DiabloGundamxObserver> mObserverList = new ArrayList<>();

    private LifecycleBindHelper lifecycleBindHelper;

    private LifecycleOwner mLifecycleOwner;

    /**
     * Binding must come first because init binds each observer to mLifecycleOwner.
     */
    public BasePresenter(LifecycleOwner mLifecycleOwner) {
        bindLifecycleOwner(mLifecycleOwner);

        init();
    }

    /**
     * On rebinding, the old helper's references are cleared first; on the first call the helper is
     * null.
     */
    private void bindLifecycleOwner(LifecycleOwner mLifecycleOwner) {
        if(lifecycleBindHelper != null && lifecycleBindHelper.hasReference()) {
            lifecycleBindHelper.clearAll();
        }

        this.mLifecycleOwner = mLifecycleOwner;
        this.lifecycleBindHelper = LifecycleBindHelper.with(mLifecycleOwner)
                .addLifecycleCallback(this);

    }

    private void init() {
        Set<Map.Entry<String, Class<? extends DiabloGundamxObserver>>> extGundamxObservers = FrameworkFacade.getInstance().getExtGundamxObserveres().entrySet();//得到用户注册的观察者DiabloGundamxObserver
        Iterator<Map.Entry<String, Class<? extends DiabloGundamxObserver>>> iterator = extGundamxObservers.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Class<? extends DiabloGundamxObserver>> next = iterator.next();
            Class observeClazz = next.getValue();
            try {
                // Uses the no-argument constructor. Only IllegalAccessException and
                // InstantiationException are caught, and that class is skipped after printing the
                // trace.
                DiabloGundamxObserver observer = (DiabloGundamxObserver) observeClazz.newInstance();
                observer.bind(mLifecycleOwner);
                mObserverList.add(observer);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * These page events are not lifecycle callbacks, so the owner's code must call them.
     */
    public void notifyPageLoadComplete(){
        for (IDiabloGundamxObserver observer : mObserverList){
            Log.d(TAG, "dispatcher notifyPageLoadComplete: " + observer.getTagId());
            observer.notifyPageLoadComplete();
        }
    }

    public void notifyPageLoadFailed(String url, String msg){
        for (IDiabloGundamxObserver observer : mObserverList){
            Log.d(TAG, "dispatcher notifyPageLoadFailed: " + observer.getTagId());
            observer.notifyPageLoadFailed(url, msg);
        }
    }

    /**
     * onBackground and onForeground are not driven by the lifecycle helper; callers invoke them.
     */
    public void onBackground(){
        for (IDiabloGundamxObserver observer : mObserverList){
            Log.d(TAG, "dispatcher onBackground: " + observer.getTagId());
            observer.onBackground();
        }
    }

    @Override
    public void onCreate() {
        for (IDiabloGundamxObserver observer : mObserverList){
            Log.d(TAG, "dispatcher onCreate: " + observer.getTagId());
            observer.onCreate();
        }
    }

    @Override
    public void onDestroy() {
        for (IDiabloGundamxObserver observer : mObserverList){
            Log.d(TAG, "dispatcher onDestroy: " + observer.getTagId());
            // Each observer gets onDestroy and then release before the next one is handled.
            observer.onDestroy();

            observer.release();
        }

        // lifecycleBindHelper is non-null here because the constructor always assigns it.
        if(lifecycleBindHelper.hasReference()) {
            lifecycleBindHelper.clearAll();
        }

        // After clearing, every later dispatch loops over an empty list.
        mObserverList.clear();
    }

    public void onForeground(){
        for (IDiabloGundamxObserver observer : mObserverList){
            Log.d(TAG, "dispatcher onForeground: " + observer.getTagId());
            observer.onForeground();
        }
    }

    @Override
    public void onPause() {
        for (IDiabloGundamxObserver observer : mObserverList){
            Log.d(TAG, "dispatcher onPause: " + observer.getTagId());
            observer.onPause();
        }
    }

    @Override
    public void onResume() {
        for (IDiabloGundamxObserver observer : mObserverList){
            Log.d(TAG, "dispatcher onResume: " + observer.getTagId());
            observer.onResume();
        }
    }

    @Override
    public void onStart() {
        for (IDiabloGundamxObserver observer : mObserverList){
            Log.d(TAG, "dispatcher onStart: " + observer.getTagId());
            observer.onStart();
        }
    }

    @Override
    public void onStopped() {
        for (IDiabloGundamxObserver observer : mObserverList){
            Log.d(TAG, "dispatcher onStop: " + observer.getTagId());
            observer.onStopped();
        }
    }
}
