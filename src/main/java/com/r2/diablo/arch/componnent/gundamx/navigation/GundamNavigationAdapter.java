/*
 * Plugs this app's URI rules into the Navigation framework. The single prefix from getUriPrefix is
 * the only accepted prefix. toPullUpUri keeps URIs that already carry the prefix, rewrites http or
 * https links that copy the prefix's host and path into the prefix's scheme, and passes the rest
 * to the subclass's buildBrowserUrl. validUri accepts a URI whose scheme and host match the
 * prefix. unknownTarget treats the target as a class name and opens it as a dialog fragment or a
 * fragment, forwarding the launch mode as an int extra.
 */
package com.r2.diablo.arch.componnent.gundamx.navigation;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.r2.diablo.arch.component.navigation.Navigation;
import com.r2.diablo.arch.componnent.gundamx.core.BaseDialogFragment;
import com.r2.diablo.arch.componnent.gundamx.core.BaseFragment;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.arch.componnent.gundamx.core.IResultListener;
import com.r2.diablo.arch.library.base.log.L;

import java.util.ArrayList;
import java.util.List;

public abstract class GundamNavigationAdapter extends Navigation.NavigationAdapter {

    public abstract String buildBrowserUrl(String url);

    @Override
    public List<String> getUriPrefixs() {
        List<String> uriPrefixs = new ArrayList<>();
        uriPrefixs.add(getUriPrefix());
        return uriPrefixs;
    }

    @Override
    public Navigation.Action transformUnknownUri(Uri originalUri, Bundle extras) {
        return null;
    }

    @Override
    public Uri toPullUpUri(String uri, String activityName) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        boolean hasPrefix = false;

        for (String prefix : getUriPrefixs()) {
            if (uri.startsWith(prefix)) {
                hasPrefix = true;
                break;
            }

            String realScheme = Uri.parse(prefix).getScheme();
            String realHost = Uri.parse(prefix).getHost();
            String realPath = Uri.parse(prefix).getPath();
            // A "?" must follow the path directly, so a link to the same host and path without a
            // query string is not rewritten.
            if (uri.startsWith("http://" + realHost + realPath + "?")) {
                uri = uri.replace("http://", realScheme + "://");
                hasPrefix = true;
                break;

            }else if (uri.startsWith("https://" + realHost + realPath + "?")) {
                uri = uri.replace("https://", realScheme + "://");
                hasPrefix = true;
                break;
            }
        }

        if (!hasPrefix) {
            uri = buildBrowserUrl(uri);
        }

        if (!TextUtils.isEmpty(activityName)) {
            // The source activity is added as a pullUpFrom parameter joined with "&".
            uri += "&pullUpFrom=" + activityName;
        }

        return Uri.parse(uri);
    }

    /**
     * 处理未知URI的Target
     */
    @Override
    public boolean unknownTarget(String target, Bundle extras, Object toEnv) {
        // Returns false on every path, whether or not a fragment was started; extras must be
        // non-null when the class loads.
        if(!TextUtils.isEmpty(target)){
            Class<?>clazz=null;
            try {
                clazz=Class.forName(target, false, FrameworkFacade.getInstance().getEnvironment().getApplicationContext().getClassLoader());
            }catch (Exception e){
                L.w(e);
            }

            if (clazz != null){
                IResultListener resultListener = null;
                // toEnv becomes the result listener only when it implements IResultListener;
                // otherwise null is passed on.
                if (toEnv instanceof IResultListener){
                    resultListener = (IResultListener) toEnv;
                }

                // Copies the launch mode into "extra_ba_mode" as an int: the text "2" gives 2,
                // unparsable text logs an error and sets nothing, and a null or empty value falls
                // back to Bundle.getInt, which yields 0 for a value that is not an int.
                if (extras.containsKey(Navigation.KEY_LAUNCH_MODE)){//将启动模式转为extra_ba_mode
                    Object objectMode = extras.get(Navigation.KEY_LAUNCH_MODE);
                    String stringMode = null;
                    if (objectMode != null) {
                        stringMode = objectMode.toString();
                    }

                    if (!TextUtils.isEmpty(stringMode)) {
                        try {
                            extras.putInt("extra_ba_mode", Integer.parseInt(stringMode));
                        }catch (Exception e){
                            L.e(e);
                        }
                    }else {
                        extras.putInt("extra_ba_mode", extras.getInt(Navigation.KEY_LAUNCH_MODE));
                    }
                }

                // The dialog check comes first; a class that is neither kind is ignored.
                if (BaseDialogFragment.class.isAssignableFrom(clazz)){
                    FrameworkFacade.getInstance().getEnvironment().startDialogFragment(target,extras,resultListener);
                }else if (BaseFragment.class.isAssignableFrom(clazz)){
                    FrameworkFacade.getInstance().getEnvironment().startFragmentForResult(target,extras,resultListener);
                }
            }
        }
        return false;
    }

    //校验uri的scheme和host是否与某个前缀一致
    @Override
    public boolean validUri(Uri originalUri, Bundle args) {
        if (originalUri == null) {
            return false;
        }

        boolean validate = false;

        for (String prefix : getUriPrefixs()) {
            String realScheme = Uri.parse(prefix).getScheme();
            String realHost = Uri.parse(prefix).getHost();
            if (TextUtils.equals(originalUri.getHost(), realHost) && TextUtils.equals(originalUri.getScheme(), realScheme)) {
                validate = true;
                break;
            }
        }

        return validate;
    }

    /**
     * 最终被打开前修改或判断
     */
    @Override
    public Navigation.Action finalTransform(Navigation.Action input) {
        // Passes every action through unchanged.
        return input;
    }
}
