/*
 * Reports each tracked view's valid exposure at most once per id, after the view stays shown
 * through a 500 ms delay. checkValidShow skips ids already in mViewShownMap and otherwise, through
 * handleTrackViewVisible, posts one DelayShowAction per view unless one is pending in
 * mViewDelayMap. When the action runs it clears its pending entry, and it stops if the view's
 * TrackItem changed or the root left its window. delayVisibleToUser then rechecks the shown set
 * and isViewValidShow before onVisibleToUserDelay records the id and calls the listener.
 */
package com.r2.diablo.sdk.tracker.listener;

import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.r2.diablo.sdk.tracker.R;
import com.r2.diablo.sdk.tracker.TrackConfigure;
import com.r2.diablo.sdk.tracker.TrackItem;

/**
 * 可见View跟踪
 */
public class ValidViewTracker {
    private static boolean DEBUG = TrackConfigure.isDebug(); // 打印日志
    /**
     * Keyed by view hash code, so isTracking and removeDelayTrackAction can find the pending
     * action from the view alone; an entry exists only between posting and run or removal.
     */
    public final SparseArray<DelayShowAction> mViewDelayMap = new SparseArray<>(); // View的hashCode作为Key
    private ViewValidShowListener mValidShowListener;

    /**
     * Ids already reported; checked before scheduling and again after the delay, because another
     * view with the same id may have been reported during the wait.
     */
    private FixedSizeQueue<String> mViewShownMap = new FixedSizeQueue<>(2048); // 是否曝光过队列(or Map)

    private void delayVisibleToUser(ViewGroup root, View trackView, TrackItem trackViewItem) {
        if (!mViewShownMap.contains(getTrackViewId(root, trackView))) {
            if (isViewValidShow(trackView)) {
                if (DEBUG) {
                    Log.i("ViewsObserver-TrackView", "延时后触发可见事件: " + trackViewItem.toString());
                }
                onVisibleToUserDelay(root, trackView, trackViewItem);
            } else {
                if (DEBUG) {
                    Log.i("ViewsObserver-TrackView", "延时后又发现不可见了: " + trackViewItem.toString());
                }
            }
        } else {
            if (DEBUG) {
                Log.i("ViewsObserver-TrackView", "延时后居然发现已经有效曝光过了: " + trackViewItem.toString());
            }
        }
    }

    private String getTrackViewId(ViewGroup root, View view) {
        if (view == null) {
            return "";
        }

        Object itemInfo = view.getTag(R.id.at_track_view_item);
        if (itemInfo instanceof TrackItem) {
            // Including the root's hash gives the same item shown under a different root its own
            // id, so it can be reported there as well.
            return "track_" + root.hashCode() + "_" + itemInfo.hashCode();
        }
        return "view_" + view.hashCode();
    }

    private void handleTrackViewVisible(ViewGroup rootView, View trackView,
                                        TrackItem trackViewItem, boolean state) {
        // A pending action means a delayed check is already running for this view, so a second
        // call neither schedules again nor restarts the delay.
        boolean tracking = isTracking(trackView);

        if (tracking) {
            if (DEBUG) {
                Log.i("ViewsObserver-TrackView", "TrackView已经延时等待了: " + trackViewItem.toString());
            }
        } else if (state) {
            if (DEBUG) {
                Log.i("ViewsObserver-TrackView", "TrackView开始延时等待: " + trackViewItem.toString());
            }
            createDelayTrackAction(rootView, trackView, trackViewItem);
        }
    }

    /**
     * 判断View是否有效展示，可见面积不小于自身面积的一半
     *
     * @param view View视图
     * @return 是否在曝光
     */
    public static boolean isViewValidShow(View view) {
        if (view == null) {
            return false;
        }

        // A view that has not been laid out yet has zero size and counts as not shown.
        int targetWidth = view.getWidth();
        int targetHeight = view.getHeight();

        boolean validShown = false;
        if (targetWidth != 0 && targetHeight != 0) {
            Rect bounds = new Rect();
            boolean visible = false;
            if (view.isShown() && view.getGlobalVisibleRect(bounds)) {
                visible = true;
            }
            if (!visible) {
                return false;
            }
            // 深度的曝光区域范围检查，是可视化曝光范围的1/2
            if ((bounds.right - bounds.left) * (bounds.bottom - bounds.top) >= targetWidth * targetHeight / 2) {
                validShown = true;
            }

            if (!validShown && DEBUG) {
                Log.i("ViewsObserver", "展示面积小于一半，判定为不可见：" + view.toString());
            }
        }

        return validShown;
    }

    /**
     * 延时后触发有效可见性
     *
     * @param rootView      视图容器
     * @param trackView     自身监听View
     * @param trackViewItem TrackView
     */
    private void onVisibleToUserDelay(ViewGroup rootView, View trackView, TrackItem trackViewItem) {
        mViewShownMap.offer(getTrackViewId(rootView, trackView));

        // The fragment comes from the tag that ViewClickedEventListener sets while walking a
        // fragment's views; it is null for views registered from an activity.
        Fragment fragmentInfoRef = (Fragment) trackView.getTag(R.id.at_track_fragment_id);
        if (mValidShowListener != null) {
            mValidShowListener.onViewValidShown(trackView, trackViewItem, fragmentInfoRef);
        }
    }

    /**
     * 判定支持TrackView有效曝光接口
     *
     * @param trackView 支持有效曝光上报的视图
     * @param rootView  当前的根视图
     */
    public void checkValidShow(View trackView, ViewGroup rootView) {
        TrackItem trackViewItem = TrackItem.getItem(trackView);
        if (!mViewShownMap.contains(getTrackViewId(rootView, trackView))) {
            // Note: 只进行一次比如Banner的切换会进入曝光方法，不支持重复上报
            handleTrackViewVisible(rootView, trackView, trackViewItem, true);
        } else {
            if (DEBUG) {
                Log.i("ViewsObserver-TrackView", "已经有效曝光过了: " + (trackViewItem != null ? trackViewItem.toString() : ""));
            }
        }
    }

    /**
     * 以500ms的延迟，执行是否可见的判断(嵌套的View)
     *
     * @param rootView      根View
     * @param trackView     真实监听View, 和rootView可以相同
     * @param trackViewItem 需要跟踪的对象
     */
    public void createDelayTrackAction(ViewGroup rootView, View trackView, TrackItem trackViewItem) {
        DelayShowAction action = new DelayShowAction(rootView, trackView, trackViewItem, this);
        trackView.postDelayed(action, 500); // 500, 延时
        // The map entry makes isTracking true from now until run or removeDelayTrackAction clears
        // it.
        mViewDelayMap.put(trackView.hashCode(), action);
    }

    public boolean isTracking(View trackView) {
        return mViewDelayMap.get(trackView.hashCode()) != null;
    }

    public void removeDelayTrackAction(View trackView) {
        int hashCode = trackView.hashCode();
        DelayShowAction delayShowAction = mViewDelayMap.get(hashCode);
        if (delayShowAction != null) {
            mViewDelayMap.remove(hashCode);
            trackView.removeCallbacks(delayShowAction);
        }
    }

    public void setValidShowListener(ViewValidShowListener listener) {
        this.mValidShowListener = listener;
    }

    /**
     * 延时展示处理具体实现
     */
    public static class DelayShowAction implements Runnable {
        public final ViewGroup rootView;
        public final View view;
        public final TrackItem item;
        public final ValidViewTracker wrapper;

        public DelayShowAction(ViewGroup rootView, View view, TrackItem item, ValidViewTracker wrapper) {
            this.rootView = rootView;
            this.view = view;
            this.item = item;
            this.wrapper = wrapper;
        }

        @Override
        public void run() {
            // Cleared first, so every exit below leaves the view free to be scheduled again.
            wrapper.removeDelayTrackAction(view);
            TrackItem trackViewItem = TrackItem.getItem(view);

            if (trackViewItem == null) {
                // 防止TrackView被删了
                if (ValidViewTracker.DEBUG) {
                    Log.i("ViewsObserver-TrackView", "延时后发现TrackItem移除了: " + view.toString());
                }
                return;
            } else if (!item.equals(trackViewItem)) {
                // 延时期间TrackItem已被替换
                if (ValidViewTracker.DEBUG) {
                    Log.i("ViewsObserver-TrackView", "延时后发现TrackItem不一致了: " + item.toString());
                }
                return;
            }

            // isAttachedToWindow exists from API 19; on older versions this check is skipped and
            // the root is treated as attached.
            boolean detachedFromWindow = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && !rootView.isAttachedToWindow();
            if (detachedFromWindow) { // 延时后当前View在Window里已经被删了
                if (ValidViewTracker.DEBUG) {
                    Log.i("ViewsObserver-TrackView", "延时后发现rootView移除了: " + item.toString());
                }
                return;
            }

            wrapper.delayVisibleToUser(rootView, view, trackViewItem);
        }
    }

    public interface ViewValidShowListener {
        void onViewValidShown(View trackView, TrackItem trackViewItem, Fragment fragmentRef);
    }
}
