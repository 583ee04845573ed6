/*
 * Hosts the framework's pages as fragments on one back stack. Launches come in through the intent,
 * which handleIntent turns into pushFragment calls for cached pages, or through direct
 * pushFragment calls. popCurrentFragment and onBackPressed remove pages. A back-stack listener set
 * up in onCreate recomputes every page's covered flag after each change. FrameworkFacade supplies
 * the Environment, where the activity registers on create and resume and unregisters on destroy.
 * It also supplies the config, which decides whether deeper pages are hidden and who receives
 * runtime exceptions.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

/**
 * Host activity of the framework's pages. It keeps itself in the Environment's activity stack,
 * shows the page named by the launching intent ("ftag", taken from FragmentCenter's cache) and
 * keeps its pages as a back stack in {@link BaseFragment#getContainer()}: each page is added with
 * its name as tag and back-stack name. Back goes to the top page first, then pops it, and the last
 * page finishes the activity.
 */
public class BaseActivity extends FragmentActivity {
    public static final String EXTRA_FTAG = "ftag";
    public static final String EXTRA_LAUNCHER_MODE = "launcherMode";

    /**
     * Written only by onResume and onPause, and read through isPerformResumed.
     */
    private boolean mPerformResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Environment env = FrameworkFacade.getInstance().getEnvironment();
        if (env != null) {
            // Repeated in onResume; the Environment decides whether a push is needed.
            env.pushToActivityStackIfNeed(this);
        }
        // Every pop, add or replace on the back stack runs updateCoverState, so the covered flags
        // follow each committed change.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateCoverState();
            }
        });
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first, so getIntent afterwards returns this launch rather than the one
        // that created the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPerformResumed = true;
        Environment env = FrameworkFacade.getInstance().getEnvironment();
        if (env != null) {
            env.pushToActivityStackIfNeed(this);
        }
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so the flag is already false while the pause callbacks
        // run.
        mPerformResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Environment env = FrameworkFacade.getInstance().getEnvironment();
        if (env != null) {
            env.removeActivity(this);
        }
        super.onDestroy();
    }

    /** True between onResume and onPause: pages may then be pushed into this activity directly. */
    public boolean isPerformResumed() {
        return mPerformResumed;
    }

    /**
     * Shows the pages the intent names. FragmentCenter puts "ftag"/"launcherMode" either as
     * String/int or as String[]/int[]; both forms are read.
     */
    private void handleIntent(Intent intent) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null) {
            return;
        }
        Object tag = extras.get(EXTRA_FTAG);
        Object mode = extras.get(EXTRA_LAUNCHER_MODE);
        // E.g. ftag {"A","B"} with launcherMode {4} pushes A with mode 4 and B with mode 0. An
        // ftag of any other type leaves tags null, so nothing is shown; any other mode type gives
        // mode 0 for every tag.
        String[] tags = tag instanceof String ? new String[] {(String) tag}
                : tag instanceof String[] ? (String[]) tag : null;
        int[] modes = mode instanceof Integer ? new int[] {(Integer) mode}
                : mode instanceof int[] ? (int[]) mode : null;
        if (tags == null) {
            return;
        }
        for (int i = 0; i < tags.length; i++) {
            // A tag with no cached page gives null and is skipped, and the remaining tags are
            // still pushed in order.
            BaseFragment fragment = FragmentCenter.popCacheFragment(tags[i]);
            if (fragment != null) {
                pushFragment(fragment, modes != null && i < modes.length ? modes[i] : 0);
            }
        }
    }

    /**
     * Pushes a page. Launch-mode bits (BaseFragment.LAUNCHER_MODE_*): REPLACE_STACK empties the
     * stack first; SINGLE_TOP reuses the top page of the same name and CLEAR_TOP the nearest one
     * (popping the pages above it), handing it the new arguments through onNewIntent;
     * START_WITH_POP pops the current top page; without ADD_STACK an older instance of the same
     * page is popped (with the pages above it) so the page stands once; START_WITH_HIDE adds the
     * page hidden.
     */
    public void pushFragment(BaseFragment fragment, int launcherMode) {
        try {
            FragmentManager fm = getSupportFragmentManager();
            try {
                // So the checks below see the committed stack; not possible (and not needed for a
                // plain add) while the manager is itself executing, e.g. from a page's onCreate.
                fm.executePendingTransactions();
            } catch (IllegalStateException ignored) {
            }
            // A page built without an Environment gets the framework's current one before it is
            // added.
            if (fragment.getEnvironment() == null) {
                fragment.setEnvironment(FrameworkFacade.getInstance().getEnvironment());
            }
            String name = fragment.getName();
            // Popping inclusively from the first entry's id empties the stack, e.g. [A,B,C]
            // becomes [] before the new page is added.
            if ((launcherMode & BaseFragment.LAUNCHER_MODE_REPLACE_STACK) != 0 && fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            BaseFragment top = FragmentHelper.getBackStackTopFragment(fm);
            // With top A and a new A, nothing is added, and the existing A receives the new
            // arguments. A null name throws NullPointerException here, which the catch below
            // passes to handleException.
            if ((launcherMode & BaseFragment.LAUNCHER_MODE_SINGLE_TOP) != 0 && top != null
                    && name.equals(top.getName())) {
                top.onNewIntent(fragment.getBundleArguments());
                return;
            }
            Fragment old = fm.findFragmentByTag(name);
            // popBackStackImmediate(name, 0) pops the entries above the topmost entry named name
            // and keeps that entry, e.g. [A,B,C] pushing A gives [A]; the passed fragment is never
            // added.
            if ((launcherMode & BaseFragment.LAUNCHER_MODE_CLEAR_TOP) != 0 && old instanceof BaseFragment) {
                fm.popBackStackImmediate(name, 0);
                ((BaseFragment) old).onNewIntent(fragment.getBundleArguments());
                return;
            }
            // Pops one entry before the add, so with [A,B] pushing C leaves [A,C].
            if ((launcherMode & BaseFragment.LAUNCHER_MODE_START_WITH_POP) != 0 && fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate();
            }
            // The matching entry is popped inclusively along with everything above it, e.g.
            // [A,B,C] pushing B gives [A], then [A,B] after the add.
            if ((launcherMode & BaseFragment.LAUNCHER_MODE_ADD_STACK) == 0 && fm.findFragmentByTag(name) != null) {
                fm.popBackStackImmediate(name, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            boolean startHidden = (launcherMode & BaseFragment.LAUNCHER_MODE_START_WITH_HIDE) != 0;
            FragmentTransaction ft = fm.beginTransaction();
            // Fragment transition animations apply only when the page uses animation and has not
            // asked for activity animation.
            if (fragment.isUseAnim() && !fragment.isUserActivityAnim()) {
                ft.setCustomAnimations(fragment.mEnterAnimRes, fragment.mExitAnimRes,
                        fragment.mPopEnterAnimRes, fragment.mPopExitAnimRes);
            }
            // Read after all the pops above, so this is the page the new one will sit on.
            BaseFragment below = FragmentHelper.getBackStackTopFragment(fm);
            FrameworkConfig config = FrameworkFacade.getInstance().getConfig();
            // A page that starts hidden leaves the page below shown; otherwise the page below is
            // hidden only when the config asks for it.
            if (below != null && !startHidden && config != null && config.isHideDeepFragment()) {
                ft.hide(below);
            }
            ft.add(fragment.getContainer(), fragment, name);
            if (startHidden) {
                ft.hide(fragment);
            }
            // The back-stack name equals the tag, which is what the name-based pops above rely on.
            ft.addToBackStack(name);
            // AllowingStateLoss keeps a push after onSaveInstanceState from throwing, but such a
            // commit may be lost if the activity is restored.
            ft.commitAllowingStateLoss();
        } catch (RuntimeException e) {
            // Any RuntimeException raised by the steps above goes to the configured handler, or is
            // rethrown when there is none.
            handleException(e);
        }
    }

    /** Pops the top page; the last page finishes the activity. */
    public void popCurrentFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            // Flushes pending commits so the count includes a page that was just pushed.
            fm.executePendingTransactions();
            // With one entry or none, the activity finishes instead of popping, e.g. [A] finishes,
            // while [A,B] becomes [A].
            if (fm.getBackStackEntryCount() > 1) {
                fm.popBackStackImmediate();
            } else {
                finish();
            }
        } catch (RuntimeException e) {
            handleException(e);
        }
    }

    public void showDialogFragment(BaseDialogFragment dialogFragment) {
        try {
            dialogFragment.show(getSupportFragmentManager(), dialogFragment.getClass().getName());
        } catch (RuntimeException e) {
            handleException(e);
        }
    }

    @Override
    public void onBackPressed() {
        BaseFragment top = FragmentHelper.getBackStackTopFragment(getSupportFragmentManager());
        // A top page that returns true from onBackPressed keeps itself on the stack.
        if (top != null && top.onBackPressed()) {
            return;
        }
        popCurrentFragment();
    }

    /** Only the topmost shown page is uncovered; every page below it is covered. */
    private void updateCoverState() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        boolean covered = false;
        // Walks from the last-added fragment down. Every page down to and including the first
        // non-hidden one gets false, and every page after it gets true. E.g. [A shown, B shown, C
        // hidden] gives C false, B false, A true.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof BaseFragment) {
                ((BaseFragment) f).setCovered(covered);
                if (!f.isHidden()) {
                    covered = true;
                }
            }
        }
    }

    /**
     * With no config or no handler the exception is rethrown, so callers of pushFragment,
     * popCurrentFragment and showDialogFragment see it.
     */
    private void handleException(RuntimeException e) {
        FrameworkConfig config = FrameworkFacade.getInstance().getConfig();
        IExceptionHandler handler = config == null ? null : config.getExceptionHandler();
        if (handler == null) {
            throw e;
        }
        handler.handleException(e);
    }
}
