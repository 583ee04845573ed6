/*
 * Keeps one process-wide registry that creates a LiveDataObservable for a string key on first
 * request. Each channel wraps a MutableLiveData, and its post, observeForever and removeObserver
 * all run on the main thread. Every observer is wrapped in a filter that compares a per-channel
 * post counter with the count at registration. A wrapper map lets the caller's own observer be
 * removed later.
 */
package com.r2.diablo.base.eventbus;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * In-app message channels over LiveData, one per key. A value {@link LiveDataObservable#post}ed
 * reaches, on the main thread, the observers that were registered when it was posted (a new
 * observer does not get values posted before it came).
 */
public class DiablobaseEventBus {
    private static final DiablobaseEventBus INSTANCE = new DiablobaseEventBus();

    private final Map<String, LiveDataObservable<?>> mObservables = new HashMap<>();

    public static DiablobaseEventBus getInstance() {
        return INSTANCE;
    }

    /** The channel of {@code key}; the same key always gives the same channel, whatever the type. */
    @SuppressWarnings("unchecked")
    public synchronized <T> LiveDataObservable<T> getLiveDataObservable(String key, Class<T> type) {
        // Synchronized so two threads asking for a new key share one channel; the type argument
        // only drives the unchecked cast and is never compared with earlier callers' types.
        LiveDataObservable<?> observable = mObservables.get(key);
        if (observable == null) {
            observable = new LiveDataObservable<>();
            mObservables.put(key, observable);
        }
        return (LiveDataObservable<T>) observable;
    }

    public static final class LiveDataObservable<T> {
        private static final Handler MAIN = new Handler(Looper.getMainLooper());

        private final MutableLiveData<T> mLiveData = new MutableLiveData<>();
        /**
         * Maps each caller observer to its version-checking wrapper; LiveData only knows the
         * wrapper, so removal must go through this map.
         */
        private final Map<Observer<? super T>, Observer<T>> mWrappers = new HashMap<>();
        /** Values posted so far; only touched on the main thread. */
        private int mVersion;

        /**
         * Runs the work at once on the main thread, and posts it to a main-looper Handler from any
         * other thread.
         */
        private static void onMain(Runnable runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                MAIN.post(runnable);
            }
        }

        public void post(T value) {
            onMain(() -> {
                // Counted before setValue, so the wrappers that setValue runs already see the new
                // count.
                mVersion++;
                mLiveData.setValue(value);
            });
        }

        public void observeForever(Observer<? super T> observer) {
            onMain(() -> {
                // Registering the same observer twice keeps only the first wrapper.
                if (mWrappers.containsKey(observer)) {
                    return;
                }
                // LiveData replays its current value to a new observer. With 3 posts so far, since
                // is 3, so the replay is dropped and the 4th post gets through.
                final int since = mVersion;
                Observer<T> wrapper = value -> {
                    if (mVersion > since) {
                        observer.onChanged(value);
                    }
                };
                mWrappers.put(observer, wrapper);
                mLiveData.observeForever(wrapper);
            });
        }

        public void removeObserver(Observer<? super T> observer) {
            onMain(() -> {
                Observer<T> wrapper = mWrappers.remove(observer);
                if (wrapper != null) {
                    mLiveData.removeObserver(wrapper);
                }
            });
        }
    }
}
