/*
 * Ties each page into the framework. In onCreate it restores its page arguments from saved state.
 * If no environment was injected, it hands itself to the framework environment's reInitFragment.
 * It then registers for the notification names declared by a RegisterNotifications annotation on
 * its runtime class, and onDestroy unregisters them. Foreground state combines the resumed flag,
 * the optional user-visible hint, coverage and the hidden flag, checked up the parent chain; each
 * change fires onForeground or onBackground, which report to FragmentStatusManager, and parents
 * push their state down to BaseFragment children. A result listener fires once, either posted
 * after detach or at once through performResultListenerImmediate.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Fragment基类，所有基于Ams开发的Fragment都应该继承该类
 * 1) 必须实现getHostActivty方法。你必须声明Fragment要用到的容器，同时需要保证该Activity存在。
 * 2) Environment和提供Fragment访问整个逻辑环境的服务
 * 3) Bundle在Context初始化的时候，提供外部参数
 *
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, INotify {

    private static final String TAG = "BaseFragment";

    /**
     * onClick only refreshes mLastItemClickTimeInMS when at least this many milliseconds have
     * passed since the last accepted click.
     */
    private static final long ITEM_CLICK_COOLING_TIME_IN_MS = 500;

    public static final String EXTRA_KEY_MODE = "extra_ba_mode";

    public static final String EXTRA_KEY_ANIM = "extra_ba_anim";

    /**
     * Each non-default launch mode is a separate bit, so a set of modes fits in one int; 0 sets
     * none.
     */
    public static final int LAUNCHER_MODE_DEFAULT = 0;
    /**
     * 意思是，如果要打开的fragment位于栈顶，则不会被重复创建
     */
    public static final int LAUNCHER_MODE_SINGLE_TOP = 0x2;
    /**
     * 意思是，将栈顶存在的，需要打开的fragment pop到栈顶。这样可以避免重复创建，不需要像前者那样显示的处于栈顶才行
     */
    public static final int LAUNCHER_MODE_CLEAR_TOP = 0x4;

    public static final int LAUNCHER_MODE_START_WITH_POP = 0x8;

    /**
     * 使fragment的起始状态为hidden
     */
    public static final int LAUNCHER_MODE_START_WITH_HIDE = 0x10;
    /**
     * 允许打开多个关于本fragment的实例入栈
     */
    public static final int LAUNCHER_MODE_ADD_STACK = 0x20;

    public static final int LAUNCHER_MODE_REPLACE_STACK = 0x40;

    /**
     * When mEnv is null, registerNotification, unregisterNotification and sendNotification do
     * nothing, and loadFragment returns null.
     */
    private Environment mEnv;

    /**
     * Created in the constructor, so getBundleWrapper never returns null; page arguments live
     * here, apart from Fragment.setArguments.
     */
    private BundleWrapper mBundle;

    private Activity mActivity;

    /**
     * Starts at 0, so the first click passes the cooldown check, since current time minus 0 is at
     * least 500.
     */
    private long mLastItemClickTimeInMS;

    /**
     * Fired at most once by performResultListener or performResultListenerImmediate, which both
     * drop it afterwards.
     */
    private IResultListener mIntentResultListener;

    /**
     * When true, isSelfForeground also requires getUserVisibleHint, and setUserVisibleHint
     * triggers a re-check.
     */
    private boolean mObserveUserVisibleHint;

    private boolean mCovered;

    /**
     * The last computed foreground state; checkForeground compares it with the new value so
     * callbacks fire only on a change.
     */
    private boolean mForeground;

    /**
     * Set in onResume and cleared in onPause, before checkForeground reads it.
     */
    private boolean mResumed;

    /**
     * These four are set together by setCustomAnimations.
     */
    public int mEnterAnimRes;

    public int mExitAnimRes;

    public int mPopEnterAnimRes;

    public int mPopExitAnimRes;

    private boolean mUseAnim;

    private boolean mUserActivityAnim;

    private IBundleArgumentListener mBundleArgumentListener;

    public static final String FRAGMENT_TAG = "ba_fragment_tag";

    /**
     * The key under which onSaveInstanceState stores the page arguments and onCreate reads them
     * back.
     */
    public static final String FRAGMENT_SAVE_STATE = "fragment_save_state";


    public BaseFragment() {
        mBundle = new BundleWrapper();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restoring only happens on recreation when the key was saved; otherwise arguments given
        // through setBundleArguments stay in place.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(FRAGMENT_SAVE_STATE)) {
                setBundleArguments(savedInstanceState.getBundle(FRAGMENT_SAVE_STATE));
            }
        }

        // registerNotification below does nothing while mEnv is null, so the environment must be
        // settled first.
        if (mEnv == null) {
            FrameworkFacade.getInstance().getEnvironment().reInitFragment(this);
        }

        registerNotification();
        FragmentStatusManager.getInstance().onFragmentCreate(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A clickable root consumes touches, so they do not fall through to views beneath this
        // page.
        view.setClickable(true);
        // isTransparent returns true by default, so no background is painted unless a subclass
        // overrides it.
        if (!isTransparent()) {
            view.setBackgroundColor(FrameworkFacade.getInstance().getConfig().getDefaultBackgroundColor());
        }

    }

    /**
     * 提供LaunchMode参数入口，对已经创建好的Fragment，提供说明其是通过哪种方式打开
     */
    public void onNewIntent(Bundle data) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterNotification();
        FragmentStatusManager.getInstance().onFragmentDestroy(this);
    }

    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    /**
     * Replaces the wrapped source bundle; getBundleArguments returns whatever was set here.
     */
    public void setBundleArguments(Bundle args) {
        mBundle.setSourceBundle(args);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves only a non-empty bundle. The class loader is set so that parcelables of app
        // classes can be unmarshalled when the state is restored.
        if (getBundleArguments() != null && !getBundleArguments().isEmpty()) {
            outState.putParcelable(FRAGMENT_SAVE_STATE, getBundleArguments());
            outState.setClassLoader(getClass().getClassLoader());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The result is delivered only after the fragment detaches, and is posted rather than run
        // inline.
        performResultListener();
    }

    /**
     * 获取当前页面，参数对应的bundle,页面参数bundle的Get相关方法支持android.os.Bundle的各种类型，如有自身的业务需求，可全部直接用此bundle。
     */
    public Bundle getBundleArguments() {
        return mBundle.getSourceBundle();
    }

    public BundleWrapper getBundleWrapper() {
        return mBundle;
    }

    /**
     * 获取容器
     */
    public int getContainer() {
        // By default pages go into the activity's content view; override to host them elsewhere.
        return android.R.id.content;
    }

    /**
     * 获取宿主容器的类名
     */
    public abstract Class getHostActivity();

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag must be updated before checkForeground so that the recompute sees the resumed
        // state.
        mResumed = true;
        checkForeground();
    }

    /**
     * 如果有默认动画需要手动设置动画id
     */
    public void setCustomAnimations(int enter,
                                    int exit,
                                    int popEnter,
                                    int popExit) {
        mEnterAnimRes = enter;
        mExitAnimRes = exit;
        mPopEnterAnimRes = popEnter;
        mPopExitAnimRes = popExit;
    }

    public boolean isUseAnim() {
        return mUseAnim;
    }

    public void setUseAnim(boolean useAnim) {
        this.mUseAnim = useAnim;
    }

    public void setUserActivityAnim(Boolean useAnim) {
        this.mUserActivityAnim = useAnim;
    }

    public boolean isUserActivityAnim() {
        return mUserActivityAnim;
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
        checkForeground();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hint changes count only when observing is on; the check also re-evaluates children.
        if (mObserveUserVisibleHint) {
            checkForeground(false, false, true);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The hidden flag feeds isSelfForeground, so showing or hiding can flip the foreground
        // state.
        checkForeground(false, false, true);
    }

    /**
     * Overrides must call super, or FragmentStatusManager misses the transition.
     */
    @CallSuper
    public void onBackground() {
        LOG.d(TAG, String.format("onBackground class=%s", this.getClass().getSimpleName()));
        FragmentStatusManager.getInstance().onFragmentBackground(this);
    }

    @CallSuper
    public void onForeground() {
        LOG.d(TAG, String.format("onForeground class=%s", this.getClass().getSimpleName()));
        FragmentStatusManager.getInstance().onFragmentForeground(this);
    }

    @CallSuper
    public void onCover() {
        // setCovered updates mCovered before calling this, so the re-check sees the new value.
        checkForeground(false, false, true);
    }

    public void onUncover() {
        checkForeground(false, false, true);
    }

    public Environment getEnvironment() {
        return mEnv;
    }

    public void setEnvironment(Environment env) {
        mEnv = env;
    }

    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - mLastItemClickTimeInMS >= ITEM_CLICK_COOLING_TIME_IN_MS) {
            mLastItemClickTimeInMS = System.currentTimeMillis();
        }
    }

    @Nullable
    @Override
    public Context getContext() {
        // Returns the Activity captured in onAttach instead of the host context; it is null before
        // the first attach.
        return mActivity;
    }

    @Override
    public void onAttach(Context context) {
        // The context is cast to Activity, so attaching with a non-Activity context throws
        // ClassCastException.
        mActivity = (Activity) context;
        super.onAttach(context);
    }

    /**
     * 获取当前的页面名字
     */
    public String getName() {
        return getClass().getName();
    }

    /**
     * 调用该接口，使用IResultListener中的结果
     */
    public IResultListener getResultListener() {
        return mIntentResultListener;
    }

    /**
     * 设置结果通知
     */
    public void setResultListener(IResultListener resultListener) {
        this.mIntentResultListener = resultListener;
    }

    /**
     * Does nothing when no listener is set.
     */
    public void setResultBundle(Bundle resultBundle) {
        if (mIntentResultListener != null) {
            mIntentResultListener.setResultBundle(resultBundle);
        }
    }

    private void performResultListener() {
        if (mIntentResultListener != null) {
            // Posting to the main looper runs the delivery after the current detach work. The null
            // check inside guards against performResultListenerImmediate clearing the listener
            // first.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mIntentResultListener != null) {
                        mIntentResultListener.performOnResult();
                        mIntentResultListener.setResultBundle(null);
                        mIntentResultListener = null;
                    }
                }
            });
        }
    }

    /**
     * This is the synchronous variant with the same clearing, so a later onDetach finds no
     * listener and delivers nothing twice.
     */
    public void performResultListenerImmediate() {
        if (mIntentResultListener != null) {
            mIntentResultListener.performOnResult();
            mIntentResultListener.setResultBundle(null);
            mIntentResultListener = null;
        }
    }

    /**
     * Reads the annotation from the runtime class and returns an empty array when it is absent, so
     * register and unregister loop zero times.
     */
    private String[] getNotification() {
        String[] results = new String[0];
        try {
            Class clz = this.getClass();
            RegisterNotifications rps = (RegisterNotifications) clz.getAnnotation(RegisterNotifications.class);
            if (rps != null) {
                results = rps.value();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    private void registerNotification() {
        String[] notifications = getNotification();
        if (mEnv != null) {
            for (int i = 0; i < notifications.length; i++) {
                mEnv.registerNotification(notifications[i], this);
            }
        }
    }

    private void unregisterNotification() {
        String[] notifications = getNotification();
        if (mEnv != null) {
            for (int i = 0; i < notifications.length; i++) {
                mEnv.unregisterNotification(notifications[i], this);
            }
        }
    }

    @Override
    public void onNotify(Notification notification) {
    }

    /**
     * Wraps the name and data with Notification.obtain; the notification is dropped when there is
     * no environment.
     */
    public void sendNotification(String name, Bundle data) {
        if (mEnv != null) {
            mEnv.sendNotification(Notification.obtain(name, data));
        }
    }

    /**
     * Prefers the environment's current activity and falls back to this fragment's activity.
     * Hiding needs a focused view's window token and is skipped without one.
     */
    public void hideKeyboard() {
        Activity activity = null;
        if (mEnv != null) {
            activity = mEnv.getCurrentActivity();
        }
        if (activity == null) {
            activity = this.getActivity();
        }

        if (activity != null && activity.getCurrentFocus() != null) {
            IBinder token = activity.getCurrentFocus().getWindowToken();
            if (token != null) {
                hideKeyboard(activity, token);
            }
        }
    }

    /**
     * Returns false when there is no InputMethodManager or it is inactive; otherwise it returns
     * the result of hideSoftInputFromWindow.
     */
    private boolean hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null || !imm.isActive()) {
            return false;
        }
        return imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * 判断页面是否为透明页面
     */
    public boolean isTransparent() {
        return true;
    }

    /**
     * The loaded fragment inherits this fragment's environment. The result is null when there is
     * no environment or the load returns null.
     */
    public BaseFragment loadFragment(String className) {
        if (mEnv != null) {
            BaseFragment fragment = mEnv.loadFragment(className);
            if (fragment != null) {
                fragment.setEnvironment(mEnv);
            }
            return fragment;
        }
        return null;
    }

    public View getShareElement() {
        return null;
    }

    /**
     * A parent passes childFrag true, and then foreground means the parent's state and this
     * fragment's own state. Otherwise the state is recomputed up the ancestor chain. Example: the
     * parent is resumed but covered, so it passes false and the child goes to the background even
     * while itself resumed.
     */
    private void checkForeground(boolean childFrag, boolean childFragForeground, boolean notifyChildren) {
        if (observeForeground()) {
            boolean preForeground = mForeground;
            if (childFrag) {
                mForeground = childFragForeground && isSelfForeground();
            } else {
                mForeground = isHierarchyForeground();
            }
            if (!preForeground && mForeground) {
                onForeground();
            } else if (preForeground && !mForeground) {
                onBackground();
            }
            if (notifyChildren) {
                checkChildrenForeground();
            }
        }
    }

    /**
     * onResume and onPause use this form, which does not notify children.
     */
    private void checkForeground() {
        checkForeground(false, false, false);
    }

    /**
     * Children get foreground updates only when a subclass returns true here.
     */
    public boolean isParent() {
        return false;
    }

    private void checkChildrenForeground() {
        if (!isParent()) {
            return;
        }

        // getChildFragmentManager throws when the fragment is not attached, so unattached parents
        // stop here.
        if (!isAdded()) {
            return;
        }

        FragmentManager fragMgr = getChildFragmentManager();
        List<Fragment> frags = fragMgr.getFragments();
        if (frags == null || frags.size() <= 0) {
            return;
        }

        // Children that are not BaseFragment are skipped; notifyChildren stays true, so
        // grandchildren follow too.
        for (Fragment f : frags) {
            if (f instanceof BaseFragment) {
                ((BaseFragment) f).checkForeground(true, mForeground, true);
            }
        }
    }

    /**
     * Returning false disables tracking, so onForeground and onBackground never fire from
     * checkForeground.
     */
    public boolean observeForeground() {
        return true;
    }

    /**
     * whether this fragment is user visible(even though its ViewPager is not user visible)
     *
     * @param observe
     */
    public void setObserveUserVisibleHint(boolean observe) {
        mObserveUserVisibleHint = observe;
    }

    public void setBundleArgumentListener(IBundleArgumentListener listener) {
        this.mBundleArgumentListener = listener;
    }

    public void notifyArgumentChanged(Bundle bundle) {
        if (mBundleArgumentListener != null) {
            mBundleArgumentListener.onBundleArgumentsChanged(bundle);
        }
    }

    /**
     * whether this fragment is completely covered by another fragment
     *
     * @return completely covered by another fragment
     */
    public boolean isCovered() {
        return mCovered;
    }

    public void setCovered(boolean covered) {
        // Setting the same value again does nothing, so onCover and onUncover fire only on real
        // changes.
        if (mCovered != covered) {
            mCovered = covered;
            if (mCovered) {
                onCover();
            } else {
                onUncover();
            }
        }
    }

    public boolean isForeground() {
        return mForeground;
    }

    /**
     * This fragment and every BaseFragment ancestor must be self-foreground. Ancestors of other
     * types do not block, but the walk continues past them.
     */
    private boolean isHierarchyForeground() {
        if (isSelfForeground()) {
            Fragment f = getParentFragment();
            while (f != null) {
                if (f instanceof BaseFragment) {
                    if (!((BaseFragment) f).isSelfForeground()) {
                        return false;
                    }
                }
                f = f.getParentFragment();
            }
            return true;
        }
        return false;
    }

    /**
     * Example: with observing on, hint false and resumed true, the result is false; with observing
     * off, the hint is ignored.
     */
    private boolean isSelfForeground() {
        return ((mObserveUserVisibleHint ? getUserVisibleHint() && mResumed : mResumed)
                && !mCovered
                && !isHidden());
    }

    /**
     * Hides the keyboard before delegating back navigation; does nothing when detached.
     */
    public void onActivityBackPressed() {
        Activity activity = getActivity();
        if (null != activity) {
            hideKeyboard();
            activity.onBackPressed();
        }
    }

}
