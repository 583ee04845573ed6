/*
 * Creates a stub object by reflection, using the class name a subclass supplies and that class's
 * constructor taking a Context. On the first call it decides whether the class is visible to the
 * application's own class loader. If the class is not visible there, it uses a dynamic class
 * loader set earlier through setDynamicClassloader and held only weakly. The class and constructor
 * are cached after the first successful lookup. Any reflection failure is printed and becomes a
 * null result.
 */
package com.r2.diablo.arch.component.uniformplayer.adapter.stub;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * stub 工厂基类.
 * </p>
 * 实体stub的构造函数必须有且只有context
 */
@Deprecated
public abstract class AbsPlayerStubFactory {

    private Class mClass = null;
    private Constructor mCon = null;
    private Boolean mIsFromDynamic = null;
    private WeakReference<ClassLoader> mWeakDynamicClassLoader;

    public Object createPlayerStub(final Context context) {
        if(isFromDynamic(context)) {
            // Yields null when no dynamic loader was set or the weakly held loader has already
            // been garbage collected.
            if(mWeakDynamicClassLoader == null || mWeakDynamicClassLoader.get() == null) return null;
            return loadStub(context,mWeakDynamicClassLoader.get());
        } else {
            return loadStub(context,context.getClassLoader());
        }
    }

    /**
     * The class-name probe below runs on the first call; later calls return the held answer.
     */
    public boolean isFromDynamic(final Context context) {
        if(mIsFromDynamic != null) {
            return mIsFromDynamic;
        }
        try {
            // Set to false before the probe, so a successful lookup leaves false and only
            // ClassNotFoundException switches the answer to true.
            mIsFromDynamic = false;
            Class.forName(getStubClassName(), false,
                    context.getApplicationContext().getClassLoader());
        } catch (ClassNotFoundException e2) {
            mIsFromDynamic = true;
        }
        return mIsFromDynamic;
    }

    public Object loadStub(final Context context,ClassLoader loader) {
        try {
            // Once a constructor is cached, later calls reuse it and ignore the loader passed in.
            if (mCon == null) {
                mClass = loader.loadClass(getStubClassName());
                mCon = mClass.getDeclaredConstructor(Context.class);
            }
            // Each call builds a new instance; a constructor that throws surfaces as
            // InvocationTargetException and ends as null.
            return mCon.newInstance(context);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 往factory传动态类的cloader,用于从动态加载stub
     */
    public void setDynamicClassloader(ClassLoader loader) {
        mWeakDynamicClassLoader = new WeakReference<ClassLoader>(loader);
    }

    /**
     * 返回要加载的stub类名
     */
    public abstract String getStubClassName();
}
