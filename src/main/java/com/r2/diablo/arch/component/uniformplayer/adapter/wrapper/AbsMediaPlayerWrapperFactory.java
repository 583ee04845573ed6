/*
 * Builds an IMediaPlayerWrapper either from the application's own class loader or from a dynamic
 * class loader, and chooses between them once by probing for the wrapper class the subclass names.
 * On the local path the class is built with a Context and cast directly to the interface. On the
 * dynamic path the wrapper is built in the dynamic loader and passed to a MediaPlayerWrapperStub
 * looked up through that same loader. That stub is then wrapped in a MediaPlayerWrapperProxy on
 * this side. Classes and constructors are cached in fields, and createMediaPlayerWrapper reports
 * any thrown failure to MediaPlayerStat and returns null.
 */
package com.r2.diablo.arch.component.uniformplayer.adapter.wrapper;

import android.content.Context;

import com.norrirel.videoplayer.api.IMediaPlayerWrapper;
import com.norrirel.videoplayer.api.dynamicbridge.proxy.MediaPlayerWrapperProxy;
import com.norrirel.videoplayer.api.dynamicbridge.stub.MediaPlayerWrapperStub;
import com.r2.diablo.arch.component.uniformplayer.stat.MediaPlayerStat;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;

/**
 * 这里的loadFrom代表着是加载静态还是动态
 * </P>
 * 1 任何loadFrom的失败，都应该直接抛出错误
 * 2 任何loadFrom方法，都不会内部再进行回退到其他的loadFrom
 * 3 有对动态加载进行错误收集处理，有对本地加载进行错误收集处理
 */
public abstract class AbsMediaPlayerWrapperFactory implements IMediaPlayerWrapperFactory {

    /**
     * Filled by whichever load path runs first; loadFromLocal skips its own lookup once mClass is
     * set.
     */
    private Class mClass = null;
    private Constructor mCon = null;

    /**
     * Used only by the dynamic path; a null mClassStub is what makes loadFromDynamic look up all
     * four reflection fields again.
     */
    private Class mClassStub = null;
    private Constructor mConStub = null;

    private Boolean mIsFromDynamic = null;
    private WeakReference<ClassLoader> mWeakDynamicClassLoader;

    @Override
    public IMediaPlayerWrapper createMediaPlayerWrapper(Context context) {
        try {
            IMediaPlayerWrapper result;
            if(isFromDynamic(context)) {
                result = loadFromDynamic(context);
            } else {
                result = loadFromLocal(context);
            }
            return result;
        } catch (Exception e2) {
            MediaPlayerStat.assertError(e2.getLocalizedMessage());
            return null;
        }
    }

    /**
     * 判断当前时从当前Apk加载还是从动态加载
     */
    public boolean isFromDynamic(final Context context) {
        if(mIsFromDynamic != null) {
            return mIsFromDynamic;
        }
        try {
            // Starts at false so that only a ClassNotFoundException from the probe marks the
            // wrapper as dynamic.
            mIsFromDynamic = false;
            Class.forName(getWrapperClassName(), false,
                    context.getApplicationContext().getClassLoader());
        } catch (ClassNotFoundException e2) {
            mIsFromDynamic = true;
        }
        return mIsFromDynamic;
    }

    /**
     * 往factory传动态类的cloader,用于从动态加载实体
     */
    public void setDynamicClassloader(ClassLoader loader) {
        mWeakDynamicClassLoader = new WeakReference<ClassLoader>(loader);
    }

    public IMediaPlayerWrapper loadFromDynamic(final Context context) throws Exception {
        // Returns null without throwing, so no error is reported, when no loader was set or it has
        // been collected.
        if(mWeakDynamicClassLoader == null || mWeakDynamicClassLoader.get() == null) return null;
        ClassLoader loader = mWeakDynamicClassLoader.get();
        try {
            if (mClassStub == null) {
                // The stub class is fetched by name through the dynamic loader rather than
                // referenced directly, so it comes from that loader's lookup.
                mClassStub = loader.loadClass(MediaPlayerWrapperStub.class.getName());
                mConStub = mClassStub.getDeclaredConstructor(Object.class);
                mClass = loader.loadClass(getWrapperClassName());
                mCon = mClass.getDeclaredConstructor(Context.class);
            }
            Object objectProxy = mCon.newInstance(context);
            Object object = mConStub.newInstance(objectProxy);
            MediaPlayerWrapperProxy result = new MediaPlayerWrapperProxy(object);
            // Records the successful dynamic load so later isFromDynamic calls answer true without
            // probing.
            mIsFromDynamic = true;
            return result;
        } catch (Exception e) {
            // Rethrown so createMediaPlayerWrapper reports it; the stub class is cleared so the
            // next call loads all four again.
            mClassStub = null;
            throw e;
        }
    }

    public IMediaPlayerWrapper loadFromLocal (final Context context) throws Exception {
        try {
            if (mClass == null) {
                mClass =Class.forName(getWrapperClassName(), false,
                        context.getApplicationContext().getClassLoader());
                mCon = mClass.getDeclaredConstructor(Context.class);
            }
            // The cast needs the loaded class to implement the IMediaPlayerWrapper seen here;
            // otherwise ClassCastException propagates to createMediaPlayerWrapper.
            return (IMediaPlayerWrapper)mCon.newInstance(context);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 返回要加载的实体类名
     */
    public abstract String getWrapperClassName();

    /**
     * 判断加载的实体是否存在与Apk
     */
    public boolean canFindClass(final Context context) {
        boolean result = false;
        try {
            // Unlike isFromDynamic, this probes on every call and caches nothing.
            Class.forName(getWrapperClassName(), false,
                    context.getApplicationContext().getClassLoader());
            result = true;
        } catch (ClassNotFoundException e2) {}
        return result;
    }
}
