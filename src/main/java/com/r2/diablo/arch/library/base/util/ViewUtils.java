/*
 * Collects Android view helpers. Unit conversions scale by a context's display density, with
 * overloads that take the application from EnvironmentSettings. Screen and status bar sizes come
 * from display metrics, WindowManager or the platform dimen table. Tree helpers search ancestors
 * or descendants by class, widen touch areas and toggle focus highlight, and removal and touch
 * widening are posted to the parent's queue. isAllScreenDevice stores its answer in
 * mIsAllScreenDevice and reuses it on every later call.
 */
package com.r2.diablo.arch.library.base.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;

public final class ViewUtils {

    /**
     * Null until isAllScreenDevice first runs, then the string "true" or "false"; volatile so the
     * cached answer is seen across threads.
     */
    private static volatile String mIsAllScreenDevice;
    /**
     * Converts a pixel value to density independent pixels and returns the value as integer rounded
     * to the nearest whole number.
     *
     * @param pixels The value in pixels.
     * @return The rounded intger value in dp
     */
    public static int pxToDpInt(Context context, float pixels) {
        // Rounds half away from zero: 2.5 dp becomes 3 and -2.5 becomes -3.
        return (int) (pxToDp(context, pixels) + (pixels >= 0 ? 0.5f : -0.5f));
    }

    /**
     * Converts a density independent pixel value to pixels.
     */
    public static float dpToPx(float dps) {
        return dpToPx(EnvironmentSettings.getInstance().getApplication(), dps);
    }

    public static int dpToPxInt(float dps) {
        return dpToPxInt(EnvironmentSettings.getInstance().getApplication(), dps);
    }

    /**
     * Converts a density independent pixel value to pixels.
     */
    public static float dpToPx(Context context, float dps) {
        // A null context yields -1, which dpToPxInt then rounds to 0 for non-negative dps.
        if (context == null) {
            return -1;
        }
        // Example: 16 dp at density 3.0 gives 48 px.
        return dps * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Converts a density independent pixel value to pixels and returns the value as intger.
     */
    public static int dpToPxInt(Context context, float dps) {
        // Same rounding as pxToDpInt: 1 dp at density 2.625 gives 3.125, truncated to 3.
        return (int) (dpToPx(context, dps) + (dps >= 0 ? 0.5f : -0.5f));
    }

    /**
     * Converts a pixel value to density independent pixels.
     *
     * @param pixels The value in pixels.
     * @return The value in dp
     */
    public static float pxToDp(Context context, float pixels) {
        if (context == null) {
            return -1;
        }
        float density = context.getResources().getDisplayMetrics().density;
        return pixels / density;
    }

    /**
     * 获取触屏窗口宽度
     *
     * @param context
     * @return
     */
    @Deprecated
    public static int getScreenWidth(@Nullable Context context) {
        if (null != context) {
            return context.getResources().getDisplayMetrics().widthPixels;
        } else {
            return 0;
        }
    }

    /**
     * 获取整个屏幕高度
     *
     * @param context
     * @return
     */
    @Deprecated
    public static int getScreenHeight(@Nullable Context context) {
        if (null != context) {
            return context.getResources().getDisplayMetrics().heightPixels;
        } else {
            return 0;
        }
    }

    @Deprecated
    public static int getScreenRealHeight(@NonNull Context context) {
        // Display.getRealSize exists from API 17, so older devices fall back to the metrics
        // height.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return ViewUtils.getScreenHeight(context);
        }
        Point[] sScreenRealSize = new Point[2];
        int orientation = context.getResources().getConfiguration().orientation;
        int viewIndex = orientation == Configuration.ORIENTATION_PORTRAIT ? 0 : 1;
        if (sScreenRealSize[viewIndex] == null) {
            WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
            if (wm == null) {
                return ViewUtils.getScreenHeight(context);
            }
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            // getRealSize reports the whole display without subtracting window decor, and y is
            // read as the height.
            display.getRealSize(size);
            sScreenRealSize[viewIndex] = size;
        }
        return sScreenRealSize[viewIndex].y;
    }

    @TargetApi(19)
    public static int getStatusBarHeight(Resources resources) {
        // Looks up the platform status_bar_height dimen by name; getIdentifier gives 0 when it is
        // absent, so the height stays 0.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height = 0;
        if (resourceId > 0) {
            height = resources.getDimensionPixelSize(resourceId);
        }
        return height;
    }

    public static int getStatusBarHeightAutoApi(Resources resources) {
        if (Build.VERSION.SDK_INT >= 19) {
            return getStatusBarHeight(resources);
        }
        return 0;
    }

    /**
     * Helper method to safely attempt to remove a view subview from its parent
     *
     * @param view
     */
    public static void safeRemove(final View view) {
        if (view == null) {
            return;
        }
        // Only a ViewGroup parent can remove the view; removal is posted to its queue, so the view
        // is still attached when this method returns.
        if (view.getParent() instanceof ViewGroup) {
            final ViewGroup parent = (ViewGroup) view.getParent();
            parent.post(new Runnable() {
                @Override
                public void run() {
                    parent.removeView(view);
                }
            });
        }
    }

    public static void setBackground(View view, Drawable data) {
        // View.setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(data);
        } else {
            view.setBackgroundDrawable(data);
        }
    }

    public static void enlargeViewTouchDelegate(View view, int enlargePixels) {
        enlargeViewTouchDelegate(view, enlargePixels, enlargePixels, enlargePixels, enlargePixels);
    }

    public static void enlargeViewTouchDelegate(View view, int top, int bottom, int left, int right) {
        // Does nothing for a null view or one whose parent is not a View, such as a window's root
        // view.
        if (view != null && View.class.isInstance(view.getParent())) {
            enlargeViewTouchDelegate((View) view.getParent(), view, top, bottom, left, right);
        }
    }

    /**
     * The argument order is top, bottom, left, right, unlike Rect's left, top, right, bottom.
     */
    public static void enlargeViewTouchDelegate(final View parent, final View view, final int top, final int bottom, final int left, final int right) {
        if (view == null || parent == null) {
            return;
        }
        // Runs later on the parent's queue. getHitRect gives the view's bounds in parent
        // coordinates, which are widened here by the given pixels, and the view is enabled first.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.setEnabled(true);
                view.getHitRect(bounds);

                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;

                // A parent holds a single TouchDelegate, so a later call for another child of the
                // same parent replaces this one.
                TouchDelegate touchDelegate = new TouchDelegate(bounds, view);
                parent.setTouchDelegate(touchDelegate);
            }
        });
    }

    @NonNull
    public static <T extends View> T findViewById(@NonNull View view, int id) {
        // Throws a RuntimeException naming the id instead of returning null; T is an unchecked
        // cast, so a wrong type fails at the caller.
        T child = view.findViewById(id);
        if (child == null) {
            throw new RuntimeException("can not found viewId:" + id + " !");
        }
        return child;
    }

    public static <T extends View> T findParent(View node, Class<T> clazz) {
        if (node == null) {
            return null;
        }
        // The node itself is checked first, then each View ancestor in turn; the walk stops at the
        // first parent that is not a View.
        if (clazz.isInstance(node)) {
            return (T) node;
        }

        if (node.getParent() instanceof View) {
            return findParent((View) node.getParent(), clazz);
        }
        return null;
    }

    public static <T extends View> T findChild(ViewGroup parent, Class<T> clazz) {
        if (parent == null) {
            return null;
        }

        int childCount = parent.getChildCount();
        // Depth-first in child order: each child is tested before its own subtree, and the parent
        // itself is never tested.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            if (clazz.isInstance(child)) {
                return (T) child;
            }

            if (child instanceof ViewGroup) {
                View targetChild = findChild((ViewGroup) child, clazz);
                if (targetChild != null) {
                    return (T) targetChild;
                }
            }
        }
        return null;
    }

    /**
     * @param editText
     * @return true=可以上下滚动<br>false=不可上下滚动
     */
    public static boolean canVerticalScroll(EditText editText) {
        //滚动的距离
        int scrollY = editText.getScrollY();
        //控件内容的总高度
        int scrollRange = editText.getLayout().getHeight();
        //控件实际显示的高度
        int scrollExtent = editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom();
        //控件内容总高度与实际显示高度的差值
        int scrollDifference = scrollRange - scrollExtent;

        // Needs a laid-out EditText, since the content height comes from its Layout. Example: 500
        // px of content in a 300 px box gives a difference of 200.
        if (scrollDifference == 0) {
            return false;
        }

        // True when scrolled down at all or still below the bottom limit; at scrollY 0 with a
        // difference of 200, 0 < 199 gives true.
        return (scrollY > 0) || (scrollY < scrollDifference - 1);
    }

    public static void setDefaultFocusHighlightEnabled(final View view, final boolean isEnabled,
                                                       final boolean chain) {
        if (view == null) {
            return;
        }
        // setDefaultFocusHighlightEnabled exists from API 26, so older versions change nothing,
        // children included.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        view.setDefaultFocusHighlightEnabled(isEnabled);
        // With chain set, the flag spreads recursively to every descendant.
        if (view instanceof ViewGroup && chain) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setDefaultFocusHighlightEnabled(((ViewGroup) view).getChildAt(i), isEnabled, chain);
            }
        }

    }
    public static void setDefaultFocusHighlightEnabled(final View view, final boolean isEnabled) {
        setDefaultFocusHighlightEnabled(view, isEnabled, true);
    }

    @Deprecated
    public static Point getScreenProperties(Context ctx) {
        Point sizePoint = new Point();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int version = android.os.Build.VERSION.SDK_INT;
        // Display.getSize is used on API 14 and above; older versions read the deprecated width
        // and height.
        if (version > 13) {
            display.getSize(sizePoint);
        } else {
            sizePoint.set(display.getWidth(), display.getHeight());
        }
        return sizePoint;
    }

    @Deprecated
    public static void showKeyboard(Context context, View view) {
        DeviceUtil.showKeyboard(view);
    }

    @Deprecated
    public static void showKeyboard(Context context) {
        DeviceUtil.showKeyboard(context);
    }

    @Deprecated
    public static boolean hideKeyboard(Activity activity) {
        return DeviceUtil.hideKeyboard(activity);
    }

    @Deprecated
    public static boolean hideKeyboard(Context context, IBinder windowToken) {
        return DeviceUtil.hideKeyboard(context, windowToken);
    }

    public static boolean isAllScreenDevice(Context context) {

        // A cached "true" or "false" is returned at once; the initial null falls through to
        // measuring.
        if (Boolean.TRUE.toString().equals(mIsAllScreenDevice)
                || Boolean.FALSE.toString().equals(mIsAllScreenDevice)) {
            return Boolean.parseBoolean(mIsAllScreenDevice);
        }
        // Caching false before measuring means the early exits below, for API under 21 or no
        // WindowManager, stay false on later calls.
        mIsAllScreenDevice = Boolean.FALSE.toString();

        if (Build.VERSION.SDK_INT < 21) {
            return false;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            Display d = windowManager.getDefaultDisplay();

            Point realSize = new Point();
            d.getRealSize(realSize);

            float rate;

            // Divides the longer side by the shorter, so orientation does not matter: 1080 x 2340
            // gives about 2.17 and counts, while 1080 x 1920 gives about 1.78 and does not.
            if (realSize.x < realSize.y) {
                rate = (float) realSize.y / realSize.x;
            } else {
                rate = (float) realSize.x / realSize.y;
            }

            if (rate >= 1.97f) {
                mIsAllScreenDevice = Boolean.TRUE.toString();
            }
            return Boolean.parseBoolean(mIsAllScreenDevice);
        }

        return Boolean.parseBoolean(mIsAllScreenDevice);
    }


}
