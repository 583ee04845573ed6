/*
 * Fans out fragment lifecycle events (create, foreground, background, destroy) to two groups of
 * listeners. The first group is global listeners, held weakly as keys of a WeakHashMap. The second
 * is per-fragment listeners, held as WeakReferences in lists keyed by fragment in a
 * ConcurrentHashMap. Each public on* method logs, notifies every global listener, then notifies
 * the listeners registered for that fragment. Adding or removing per-fragment listeners, and
 * dropping a fragment's list after destroy, happen on the main thread; calls from other threads
 * are re-posted to a lazily created main-looper Handler and so take effect later.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * D_Fragment生命周期管理类
 */
public class FragmentStatusManager {
    public final static String TAG = "FragmentStatusManager";
    /**
     * dispatch method controller
     */
    public interface IterationCallback {
        void onIteration(FragmentStatusListener listener);
    }

    /**
     * Fragment生命周期Listener接口
     */
    public interface FragmentStatusListener {
        void onFragmentCreate(BaseFragment fragment);
        void onFragmentForeground(BaseFragment fragment);
        void onFragmentBackground(BaseFragment fragment);
        void onFragmentDestroy(BaseFragment fragment);
    }

    /**
     * Created lazily by getInstance.
     */
    private static FragmentStatusManager sInstance;

    /**
     * Created only when a registration, removal or recycle call arrives off the main thread; it is
     * bound to the main looper so the posted work runs where the map lists are mutated.
     */
    private Handler mHandler;

    /**
     * 按Fragment维护生命周期回调
     */
    private Map<BaseFragment, List<WeakReference<FragmentStatusListener>>> mListenerMap
             = new ConcurrentHashMap<>();
    /**
     * 全局监听Listener
     */
    private final WeakHashMap<FragmentStatusListener, Void> mListeners = new WeakHashMap<>();

    private FragmentStatusManager() {
    }

    private void ensureHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static FragmentStatusManager getInstance() {
        if (sInstance == null) {
            synchronized (FragmentStatusManager.class) {
                if (sInstance == null) {
                    sInstance = new FragmentStatusManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns true only when some live referent in the list is the same instance as listener
     * (identity, not equals). Null entries and cleared references are skipped, so a listener whose
     * earlier reference was cleared counts as new. A null or empty list gives false.
     */
    private boolean isDuplicateFragmentListener(List<WeakReference<FragmentStatusListener>> list,
                                              FragmentStatusListener listener) {
        boolean flag = false;
        if (list != null && list.size() > 0) {
            for (WeakReference<FragmentStatusListener> item : list) {
                if (item == null) {
                    continue;
                }
                FragmentStatusListener mListener = item.get();
                if (mListener != null && mListener == listener) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    private boolean isMainLooper() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Loops over a copy of the list, so a listener that adds or removes per-fragment listeners
     * inside its callback does not disturb the iteration. Cleared references are skipped but not
     * pruned from the stored list.
     */
    private void iterationList(BaseFragment fragment ,IterationCallback callback) {
        List<WeakReference<FragmentStatusListener>> list = mListenerMap.get(fragment);
        // 注意为空可能，还没有注册Listener
        if (list != null) {
            for (WeakReference<FragmentStatusListener> item : new ArrayList<>(list)) {
                if (item != null) {
                    FragmentStatusListener listener = item.get();
                    if (listener != null) {
                        callback.onIteration(listener);
                    }
                }
            }
        }
    }

    /**
     * Off the main thread the removal is posted, so it runs after any registrations posted earlier
     * for the same fragment.
     */
    private void recycleFragmentListener(final Fragment fragment) {
        if (fragment == null) {
            return;
        }
        if (isMainLooper()) {
            mListenerMap.remove(fragment);
        } else {
            ensureHandler();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    recycleFragmentListener(fragment);
                }
            });
        }
    }

    /**
     * Global listeners are always told before the fragment's own listeners.
     */
    private void dispatchFragmentCreate(final BaseFragment fragment) {
        LOG.d(TAG, "FragmentStatusManager onCreate " + fragment);
        for (FragmentStatusListener listener : mListeners.keySet()) {
            listener.onFragmentCreate(fragment);
        }
        iterationList(fragment, new IterationCallback() {
            @Override
            public void onIteration(FragmentStatusListener listener) {
                listener.onFragmentCreate(fragment);
            }
        });
    }

    private void dispatchFragmentForeground(final BaseFragment fragment) {
        LOG.d(TAG, "FragmentStatusManager onForeground " + fragment);
        for (FragmentStatusListener listener : mListeners.keySet()) {
            listener.onFragmentForeground(fragment);
        }
        iterationList(fragment, new IterationCallback() {
            @Override
            public void onIteration(FragmentStatusListener listener) {
                listener.onFragmentForeground(fragment);
            }
        });
    }

    private void dispatchFragmentBackground(final BaseFragment fragment) {
        LOG.d(TAG, "FragmentStatusManager onBackground " + fragment);
        for (FragmentStatusListener listener : mListeners.keySet()) {
            listener.onFragmentBackground(fragment);
        }
        iterationList(fragment, new IterationCallback() {
            @Override
            public void onIteration(FragmentStatusListener listener) {
                listener.onFragmentBackground(fragment);
            }
        });
    }

    private void dispatchFragmentDestroy(final BaseFragment fragment) {
        LOG.d(TAG, "FragmentStatusManager onDestroy " + fragment);
        for (FragmentStatusListener listener : mListeners.keySet()) {
            listener.onFragmentDestroy(fragment);
        }
        iterationList(fragment, new IterationCallback() {
            @Override
            public void onIteration(FragmentStatusListener listener) {
                listener.onFragmentDestroy(fragment);
            }
        });
    }

    /**
     * Each public lifecycle method only forwards to its dispatch method; onFragmentDestroy is the
     * one that also cleans up.
     */
    public void onFragmentCreate(BaseFragment fragment) {
        dispatchFragmentCreate(fragment);
    }

    public void onFragmentForeground(BaseFragment fragment) {
        dispatchFragmentForeground(fragment);
    }

    public void onFragmentBackground(BaseFragment fragment) {
        dispatchFragmentBackground(fragment);
    }

    public void onFragmentDestroy(BaseFragment fragment) {
        // Dispatching before recycling lets the fragment's own listeners still receive the destroy
        // event before their list is dropped.
        dispatchFragmentDestroy(fragment);
        recycleFragmentListener(fragment);
    }

    /**
     * 初始化全局监听
     *
     * @param listener 生命周期回调
     */
    public void addFragmentStatusListener(FragmentStatusListener listener) {
        // WeakHashMap keys are weak, so a global listener with no other strong reference
        // disappears on its own; the value is unused and always null. Lookup uses the listener's
        // equals and hashCode, and a repeated add is a no-op.
        if (listener != null && !mListeners.containsKey(listener)) {
            mListeners.put(listener, null);
        }
    }

    /**
     * 移除全局监听器
     *
     * @param listener 生命周期回调
     */
    public void removeFragmentStatusListener(FragmentStatusListener listener) {
        // A null listener is ignored.
        if (listener != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * 为Fragment添加声明周期回调，如果list为空，则新建Key添加和维护
     *
     * @param fragment BaseFragment
     * @param listener Fragment的生命周期回调
     */
    public void addFragmentStatusListener(final BaseFragment fragment,
                                          final FragmentStatusListener listener) {
        // Nulls are rejected before any thread hop, so nothing is posted for them.
        if (fragment == null || listener == null) {
            return;
        }
        if (isMainLooper()) {
            List<WeakReference<FragmentStatusListener>> list = mListenerMap.get(fragment);
            // The first registration for a fragment creates and stores its list; later ones reuse
            // it.
            if (list == null) {
                // 针对没有注册Listener的监听器，执行list 初始化工作
                list = new ArrayList<>();
                mListenerMap.put(fragment, list);
            }
            // Skips a listener already present by identity, so each fragment is notified at most
            // once per listener instance.
            if (!isDuplicateFragmentListener(list, listener)) {
                list.add(new WeakReference<>(listener));
            }
        } else {
            ensureHandler();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    addFragmentStatusListener(fragment, listener);
                }
            });
        }
    }

    public void removeFragmentStatusListener(final BaseFragment fragment,
                                             final FragmentStatusListener listener) {
        // The null check sits inside the main-thread branch, so an off-thread call with nulls is
        // still posted and only returns once it runs on the main thread.
        if (isMainLooper()) {
            if (fragment == null || listener == null) {
                return;
            }
            List<WeakReference<FragmentStatusListener>> list = mListenerMap.get(fragment);
            if (list != null) {
                // size is fixed before the loop. The break after removing is what keeps get(i)
                // from running past the shrunken list: with 3 items and a match at index 0,
                // continuing would reach index 2 of a list of 2.
                for (int i = 0, size = list.size(); i < size; i++) {
                    WeakReference<FragmentStatusListener> item = list.get(i);
                    if (item == null) {
                        continue;
                    }
                    FragmentStatusListener mListener = item.get();
                    if (mListener != null && mListener == listener) {
                        list.remove(item);
                        break;
                    }
                }
            }
        } else {
            ensureHandler();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeFragmentStatusListener(fragment, listener);
                }
            });
        }
    }
}
