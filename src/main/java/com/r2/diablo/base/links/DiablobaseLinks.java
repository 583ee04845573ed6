/*
 * Turns navigation links into page actions once this object is set as the Navigation router.
 * initialize stores the settings and installs their adapter in Navigation. parse asks Navigation
 * for that adapter on every call, splits relative paths from full URIs, and sends both through
 * route. route looks up the page type and builds the argument bundle. parse reads the settings
 * only for its debug log.
 */
package com.r2.diablo.base.links;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.r2.diablo.arch.component.navigation.Navigation;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.components.Preconditions;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * The app's links. {@link #registerRouter()} makes it the router of {@link Navigation}, and
 * {@link #initialize} gives Navigation the app's adapter. A link is read as follows: the app's
 * own links (adapter.validUri) and paths "/name?..." name a page type (own links by their
 * {@value #KEY_PAGE_TYPE} parameter), with the link's parameters and the extra ones as arguments;
 * an own link naming no known page becomes adapter.defaultFallbackUrl(); any other link is left
 * to adapter.transformUnknownUri. The adapter's finalTransform has the last word.
 */
public class DiablobaseLinks implements Navigation.Router {
    public static final String KEY_PAGE_TYPE = "pageType";
    private static final String TAG = "DiablobaseLinks";
    /** Schemes that other apps of the system open (calls, messages, mail, maps, the store). */
    private static final List<String> SCHEME_WHITE_LIST = Arrays.asList("tel", "sms", "smsto", "mailto", "geo", "market");

    /**
     * Volatile so that a parse on another thread sees the settings set by initialize.
     */
    private volatile DiablobaseLinksSettings mSettings;

    @NonNull
    public static DiablobaseLinks getInstance() {
        DiablobaseLinks instance = DiablobaseApp.getInstance().get(DiablobaseLinks.class);
        // Throws NullPointerException with this message when the component was not registered.
        return Objects.requireNonNull(instance, "DiablobaseLinks component is not present.");
    }

    public void initialize(DiablobaseLinksSettings settings) {
        Preconditions.checkNotNull(settings, "Provided settings must not be null.");
        mSettings = settings;
        // Without an adapter in Navigation, every parse gives null.
        Navigation.setNavigationAdapter(settings.linksCallback);
        L.d(TAG + " initialize %s", settings);
    }

    public DiablobaseLinksSettings getSettings() {
        return mSettings;
    }

    /** Links from now on are read by this module. */
    public void registerRouter() {
        Navigation.setRouter(this);
    }

    /** Whether {@code url}'s scheme is one the system's apps open. */
    public boolean matchSchemeWhiteList(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && SCHEME_WHITE_LIST.contains(scheme.toLowerCase(Locale.ROOT));
    }

    @Override
    public Navigation.Action parse(String url, @Nullable Bundle params) {
        Navigation.NavigationAdapter adapter = Navigation.getNavigationAdapter();
        if (adapter == null) {
            L.w(TAG + " not initialized, cannot parse %s", url);
            return null;
        }
        Navigation.Action action;
        if (url.startsWith("/")) {
            // Built from its parts: Uri.parse would take "/a?u=http://b" for a scheme.
            int query = url.indexOf('?');
            // "/detail?id=1" splits at index 7 into path "/detail" and query "id=1", so the page
            // name is "detail".
            Uri uri = new Uri.Builder().encodedPath(query < 0 ? url : url.substring(0, query))
                    .encodedQuery(query < 0 ? null : url.substring(query + 1)).build();
            List<String> segments = uri.getPathSegments();
            // A bare "/" has no segments and is looked up with a null name.
            action = route(adapter, segments.isEmpty() ? null : segments.get(0), uri, params);
        } else {
            Uri uri = Uri.parse(url);
            if (adapter.validUri(uri, params)) {
                action = route(adapter, uri.getQueryParameter(KEY_PAGE_TYPE), uri, params);
            } else {
                // A null action from here skips finalTransform and is returned as is.
                action = adapter.transformUnknownUri(uri, params);
            }
        }
        if (action != null) {
            action = adapter.finalTransform(action);
        }
        // Read once, so the check and the use see the same settings.
        DiablobaseLinksSettings settings = mSettings;
        if (settings != null && settings.debug) {
            L.d(TAG + " %s -> %s", url, action);
        }
        return action;
    }

    private Navigation.Action route(Navigation.NavigationAdapter adapter, String name, Uri uri, Bundle params) {
        Navigation.PageType pageType = Navigation.getPageType(name);
        if (pageType == null) {
            L.w(TAG + " no page type %s for %s", name, uri);
            // The fallback action still goes through finalTransform in parse.
            return adapter.defaultFallbackUrl();
        }
        Bundle bundle = new Bundle();
        // Opaque URIs such as "tel:1" have no query names, and Uri would throw on
        // getQueryParameterNames.
        if (uri.isHierarchical()) {
            for (String key : uri.getQueryParameterNames()) {
                if (!KEY_PAGE_TYPE.equals(key)) {
                    // A repeated key keeps only its first value.
                    bundle.putString(key, uri.getQueryParameter(key));
                }
            }
        }
        if (params != null) {
            // Added last, so an extra parameter overrides a query parameter of the same key:
            // "?id=1" with params id=2 gives id=2.
            bundle.putAll(params);
        }
        return pageType.toAction(bundle);
    }
}
