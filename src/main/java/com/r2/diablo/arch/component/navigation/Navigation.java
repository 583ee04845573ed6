/*
 * Keeps process-wide navigation state in static fields: a name-to-PageType registry filled by
 * PageType's constructor, the interceptor list, the adapter that performs jumps and the router
 * that reads links. A jump builds a RealChain starting at an interceptor index; each interceptor
 * receives a chain pointing at the next index and chooses whether to proceed, and past the last
 * one open() hands the target class and bundle to the adapter's unknownTarget. Until an adapter is
 * set every jump fails with false and a warning; until a router is set Action.parse returns null.
 */
package com.r2.diablo.arch.component.navigation;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.r2.diablo.arch.library.base.log.L;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-app navigation. A {@link PageType} names a page (fragment class) and is known by its name
 * from the moment it is made; an {@link Action} is a jump to a class with its arguments. Links
 * (urls) are turned into actions by the {@link Router} that the links module registers, and the
 * jump itself is done by the app's {@link NavigationAdapter} ({@code unknownTarget}), after the
 * {@link Interceptor}s.
 */
public class Navigation {
    /** Argument holding the page's launch mode (turned into gundamx's extra_ba_mode). */
    public static final String KEY_LAUNCH_MODE = "launchMode";
    private static final String TAG = "Navigation";

    /**
     * Written only by the PageType constructor, so a later page with the same name replaces the
     * earlier one; ConcurrentHashMap rejects null keys, hence the null checks around every access.
     */
    private static final Map<String, PageType> sPageTypes = new ConcurrentHashMap<>();
    /**
     * Copy-on-write, so adding during a jump never disturbs iteration; a chain reads by index, so
     * an interceptor appended mid-jump also runs when an in-progress chain reaches its index.
     */
    private static final List<Interceptor> sInterceptors = new CopyOnWriteArrayList<>();
    /**
     * Volatile so a value set on one thread is seen by others; readers copy it into a local before
     * the null check so it cannot change between the check and the use.
     */
    private static volatile NavigationAdapter sNavigationAdapter;
    private static volatile Router sRouter;

    /**
     * Replaces any earlier adapter; setting null makes every later jump fail with false.
     */
    public static void setNavigationAdapter(NavigationAdapter adapter) {
        sNavigationAdapter = adapter;
    }

    public static NavigationAdapter getNavigationAdapter() {
        return sNavigationAdapter;
    }

    /**
     * Replaces any earlier router; setting null makes Action.parse return null.
     */
    public static void setRouter(Router router) {
        sRouter = router;
    }

    /** The page type made with {@code name}, or null. */
    public static PageType getPageType(String name) {
        // A null name short-circuits because ConcurrentHashMap.get(null) throws.
        return name == null ? null : sPageTypes.get(name);
    }

    public static void addInterceptor(Interceptor interceptor) {
        // Null is dropped, duplicates are not: adding the same interceptor twice makes it run
        // twice per jump.
        if (interceptor != null) {
            sInterceptors.add(interceptor);
        }
    }

    public static boolean jumpTo(PageType pageType) {
        return pageType != null && pageType.jumpTo();
    }

    public static boolean jumpTo(Action action) {
        return jumpTo(action, true);
    }

    /**
     * Opens {@code action}'s class; with {@code useInterceptor} false the interceptors are skipped
     * (for an action they already let through). {@link Action#HANDLED} needs nothing done.
     */
    public static boolean jumpTo(Action action, boolean useInterceptor) {
        if (action == null) {
            return false;
        }
        // Compared by identity: a copy() of HANDLED is an ordinary action with no target, which
        // open() refuses.
        if (action == Action.HANDLED) {
            return true;
        }
        // The starting index decides whether interceptors run: 0 walks the whole list, size() goes
        // straight to open(). E.g. with 2 interceptors and useInterceptor false, the chain starts
        // at 2, 2 < 2 fails and open() runs at once; the first step always gets a null callback.
        return new RealChain(useInterceptor ? 0 : sInterceptors.size(), action).proceed(action, null);
    }

    /** The url that brings the app up at {@code url} from outside ({@code from} names the source). */
    public static Uri toPullUpUri(String url, String from) {
        NavigationAdapter adapter = sNavigationAdapter;
        if (adapter == null) {
            L.w(TAG + " no navigation adapter, cannot make a pull-up uri for %s", url);
            return null;
        }
        return adapter.toPullUpUri(url, from);
    }

    /**
     * Shared end of every chain: false with no adapter or an empty target class, otherwise the
     * adapter's unknownTarget result, always passed a null toEnv.
     */
    private static boolean open(Action action) {
        NavigationAdapter adapter = sNavigationAdapter;
        if (adapter == null) {
            L.w(TAG + " no navigation adapter, cannot open %s", action);
            return false;
        }
        if (TextUtils.isEmpty(action.targetClassName)) {
            return false;
        }
        return adapter.unknownTarget(action.targetClassName, action.params, null);
    }

    /**
     * One step of the walk: holds the index of the interceptor it runs next and the action handed
     * to that interceptor.
     */
    private static final class RealChain implements Interceptor.Chain {
        private final int index;
        private final Action action;

        RealChain(int index, Action action) {
            this.index = index;
            this.action = action;
        }

        @Override
        public Action action() {
            return action;
        }

        @Override
        public boolean proceed(Action action, NavigationActionCallback callback) {
            // Uses the action argument rather than the field, so an interceptor can pass on a
            // changed action; the callback goes on unchanged. Index i below size runs interceptor
            // i with a chain at i + 1; calling proceed twice repeats the rest of the walk.
            if (index < sInterceptors.size()) {
                return sInterceptors.get(index).intercept(new RealChain(index + 1, action), callback);
            }
            return open(action);
        }
    }

    /** Turns a link into an action (null when it cannot be read); registered by the links module. */
    public interface Router {
        /**
         * Action.parse returns whatever comes back here, null included.
         */
        Action parse(String url, @Nullable Bundle params);
    }

    /** Sees every jump before it is carried out; it may change, hold or drop it. */
    public interface Interceptor {
        /**
         * The return value is the jump's result; calling chain.proceed lets the jump continue,
         * returning without it stops the jump there.
         */
        boolean intercept(Chain chain, @Nullable NavigationActionCallback callback);

        interface Chain {
            Action action();

            /** Hands the action on to the next interceptor, or carries it out after the last. */
            boolean proceed(Action action, @Nullable NavigationActionCallback callback);
        }
    }

    /** A jump to a class, with its arguments. */
    public static class Action {
        /** Stands for a link that was dealt with already: jumping to it does nothing. */
        public static final Action HANDLED = new Action(null, new Bundle());

        /**
         * Null for HANDLED; open() refuses null or empty targets.
         */
        public final String targetClassName;
        /**
         * Never null, as the constructor substitutes an empty Bundle; mutable and shared by every
         * holder of this action.
         */
        public final Bundle params;

        public Action(String targetClassName, Bundle params) {
            this.targetClassName = targetClassName;
            this.params = params != null ? params : new Bundle();
        }

        /** Reads a link (with extra arguments); null when nothing can be made of it. */
        public static Action parse(String url, Bundle params) {
            // A null or empty url gives null before any router is asked.
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            Router router = sRouter;
            if (router == null) {
                L.w(TAG + " no router registered, cannot parse %s", url);
                return null;
            }
            return router.parse(url, params);
        }

        /**
         * Mutates this action's own bundle and returns this, so the value travels with every later
         * jump of the same action; copy() first to leave the original unchanged.
         */
        public Action addStringParam(String key, String value) {
            params.putString(key, value);
            return this;
        }

        /**
         * The new Bundle holds the same entries, so params added to the copy leave the original
         * alone, but mutable values inside are shared by both.
         */
        public Action copy() {
            return new Action(targetClassName, new Bundle(params));
        }

        /**
         * Always goes through the interceptors.
         */
        public boolean jumpTo() {
            return Navigation.jumpTo(this);
        }

        @Override
        public String toString() {
            // HANDLED is printed by name because it has no target.
            return this == HANDLED ? "Action{HANDLED}" : "Action{" + targetClassName + ", " + params + "}";
        }
    }

    /** A page of the app by name: its fragment class and the arguments it always gets. */
    public static class PageType {
        public final String name;
        public final String title;
        public final String className;
        /**
         * Kept by reference, so later changes to the passed Bundle show up in every action made
         * afterwards.
         */
        private final Bundle defaultParams;

        public PageType(String name, String title, String className) {
            this(name, title, className, null);
        }

        public PageType(String name, String title, String className, Bundle defaultParams) {
            this.name = name;
            this.title = title;
            this.className = className;
            this.defaultParams = defaultParams;
            // Registering here makes the page findable by name as soon as it is built; a null name
            // leaves it out of the registry.
            if (name != null) {
                sPageTypes.put(name, this);
            }
        }

        /** The action opening this page: its default arguments, then {@code params} over them. */
        public Action toAction(Bundle params) {
            // Merge order gives params priority: defaults {tab=1, from=a} with params {tab=2} give
            // {tab=2, from=a}. A fresh Bundle each time, so neither source is changed.
            Bundle bundle = new Bundle();
            if (defaultParams != null) {
                bundle.putAll(defaultParams);
            }
            if (params != null) {
                bundle.putAll(params);
            }
            return new Action(className, bundle);
        }

        /**
         * Null params means the default arguments only.
         */
        public boolean jumpTo() {
            return jumpTo(null);
        }

        public boolean jumpTo(Bundle params) {
            return toAction(params).jumpTo();
        }

        @Override
        public String toString() {
            return "PageType{" + name + ", " + className + "}";
        }
    }

    /**
     * The app's side of navigation: which links are its own, what to make of other links, how to
     * open a class (unknownTarget) and what a link of no known page becomes.
     */
    public abstract static class NavigationAdapter {
        /** Key for signed links; empty when links are not signed. */
        public abstract String getSignKey();

        /** The main prefix of the app's links, e.g. "yzb://host/open?". */
        public abstract String getUriPrefix();

        /**
         * List counterpart of getUriPrefix.
         */
        public abstract List<String> getUriPrefixs();

        /** Whether {@code uri} is one of the app's own links. */
        public abstract boolean validUri(Uri uri, Bundle params);

        /** A link that is not the app's own: the action for it, or null. */
        public abstract Action transformUnknownUri(Uri uri, Bundle params);

        /** Opens the class {@code target} with {@code params}; {@code toEnv} may carry a result listener. */
        public abstract boolean unknownTarget(String target, Bundle params, Object toEnv);

        /** Last look at a parsed action before it is returned. */
        public abstract Action finalTransform(Action action);

        /** What an own link naming no known page becomes. */
        public abstract Action defaultFallbackUrl();

        /**
         * Navigation.toPullUpUri forwards here unchanged once an adapter is set.
         */
        public abstract Uri toPullUpUri(String url, String from);
    }
}
