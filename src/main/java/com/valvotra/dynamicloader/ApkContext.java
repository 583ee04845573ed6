/*
 * Context that serves code and resources from a separate APK file. The constructor opens the APK's
 * resources through a reflected AssetManager and builds a theme from the base theme plus the
 * platform default. It also clones the base LayoutInflater into this context. The overrides then
 * answer resources, assets, theme, class loader, code paths and the inflater service from the APK,
 * while every other system service still comes from the base context. On API 23 and below, the
 * inflater also creates custom view classes through the supplied class loader.
 */
package com.valvotra.dynamicloader;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ApkContext extends ContextWrapper {

    private final Resources mResources;
    private final Resources.Theme mTheme;
    private final int mThemeResource;
    private final ClassLoader mClassLoader;
    private final String mApkPath;
    private final LayoutInflater mInflater;

    public ApkContext(Context base, final ClassLoader classLoader, String apkPath) throws Exception {
        super(base);
        mClassLoader = classLoader;
        mApkPath = apkPath;
        AssetManager assetManager = AssetManager.class.newInstance();
        Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
        addAssetPath.setAccessible(true);
        // addAssetPath returns a cookie; a result of zero or less means the APK was not added, and
        // construction fails with the path and the result.
        int result = (int) addAssetPath.invoke(assetManager, apkPath);
        if (result <= 0) {
            throw new Exception("Failed to add asset path:" + apkPath + ", result:" + result);
        }
        Resources superResources = base.getResources();
        // Display metrics and configuration are copied from the base context, so the APK's
        // resources resolve for the same screen and configuration.
        mResources = new Resources(assetManager, superResources.getDisplayMetrics(),
                superResources.getConfiguration());
        mTheme = mResources.newTheme();
        // The host theme's attributes are copied first; the platform default style for the host's
        // targetSdkVersion is then applied on top with force set to true.
        if (getBaseContext().getTheme() != null) {
            mTheme.setTo(getBaseContext().getTheme());
        }
        if (Build.VERSION.SDK_INT >= 14) {
            Method selectDefaultTheme = Resources.class.getDeclaredMethod("selectDefaultTheme", int.class, int.class);
            selectDefaultTheme.setAccessible(true);
            // selectDefaultTheme is static, so the receiver argument is ignored; passing 0 as the
            // current theme makes it return the default for the given target SDK.
            mThemeResource = (int)selectDefaultTheme.invoke(Resources.class, 0, base.getApplicationInfo().targetSdkVersion);
            mTheme.applyStyle(mThemeResource, true);
        } else {
            mThemeResource = 0;
        }


        // cloneInContext binds the inflater to this context, so inflated views receive the APK's
        // resources and theme.
        mInflater = LayoutInflater.from(getBaseContext()).cloneInContext(this);
        if (Build.VERSION.SDK_INT <= 23) {
            if (Build.VERSION.SDK_INT < 21) {
                try {
                    // Below API 21, the Factory2 copied from the base inflater is cleared before
                    // the APK factory is set; a failure here is only logged and setup continues.
                    Field factory2Field = LayoutInflater.class.getDeclaredField("mFactory2");
                    factory2Field.setAccessible(true);
                    factory2Field.set(mInflater, null);
                } catch (Throwable e) {
                    L.w(e);
                }
            }
            LayoutInflater.Factory2 factory2 = new LayoutInflater.Factory2() {
                @Override
                public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                    return onCreateView(name, context, attrs);
                }

                @Override
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    // Only fully qualified names outside android.widget, android.webkit and
                    // android.app go to the APK class loader. For example, "com.example.Chart" is
                    // loaded there, while "TextView" and "android.widget.Button" return null so
                    // the inflater creates them itself.
                    if (!TextUtils.isEmpty(name) && name.contains(".") && !name.startsWith("android.widget.")
                            && !name.startsWith("android.webkit.") && !name.startsWith("android.app.")) {//插件包含自定义view
                        try {
                            Class<?> clazz = classLoader.loadClass(name);
                            final Constructor<? extends View> constructor = clazz.asSubclass(View.class)
                                    .getConstructor(new Class[]{Context.class, AttributeSet.class});
                            constructor.setAccessible(true);
                            return constructor.newInstance(context, attrs);

                        } catch (Exception e) {
                            // Any failure aborts inflation, including a class that is not a View
                            // or has no (Context, AttributeSet) constructor.
                            throw new InflateException(e);
                        }
                    }
                    return null;
                }
            };
            mInflater.setFactory2(factory2);
        }
    }

    @Override
    public String getPackageCodePath() {
        return mApkPath;
    }

    @Override
    public String getPackageResourcePath() {
        return mApkPath;
    }

    @Override
    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    @Override
    public AssetManager getAssets() {
        return mResources.getAssets();
    }

    @Override
    public Resources getResources() {
        return mResources;
    }

    @Override
    public Object getSystemService(String name) {
        // Returning the cloned inflater makes LayoutInflater.from(this) use the APK's resources
        // and factory.
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            return mInflater;
        }
        return getBaseContext().getSystemService(name);
    }

    @Override
    public Resources.Theme getTheme() {
        return mTheme;
    }

    @Override
    public int getThemeResId() {
        // Returns 0 below API 14, where no default style was applied.
        return mThemeResource;
    }

}
