/*
 * Holds the framework-wide settings. Builder collects values, and build copies each of them into a
 * new config through the private constructor. The public no-arg constructor gives plain Java
 * defaults instead: null handler, interceptors and host activity, all flags false, and background
 * color 0. Only resourceInterceptor can change after construction, through its setter.
 * FrameworkFacade falls back to the no-arg form when start receives a null config.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import android.graphics.Color;

/**
 * @Description fragment framework configuration
 */
public class FrameworkConfig {
    private IExceptionHandler exceptionHandler;
    private boolean isDebug;
    private boolean openStackDebugTool;
    private boolean openGlobalAnim;
    private boolean hideDeepFragment;
    private Class<? extends BaseActivity> defaultHostActivity;
    private EnvironmentInterceptor environmentInterceptor;
    private int defaultBackgroundColor;
    private ResourceInterceptor resourceInterceptor;

    /**
     * Is 0 when the no-arg constructor was used, but opaque white when built through Builder with
     * no color set.
     */
    public int getDefaultBackgroundColor() {
        return defaultBackgroundColor;
    }

    public Class<? extends BaseActivity> getDefaultHostActivity() {
        return defaultHostActivity;
    }

    public EnvironmentInterceptor getEnvironmentInterceptor() {
        return environmentInterceptor;
    }

    public IExceptionHandler getExceptionHandler() {
        return exceptionHandler;
    }

    public ResourceInterceptor getResourceInterceptor() {
        return resourceInterceptor;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isHideDeepFragment() {
        return hideDeepFragment;
    }

    public boolean isOpenGlobalAnim() {
        return openGlobalAnim;
    }

    public boolean isOpenStackDebugTool() {
        return openStackDebugTool;
    }

    /**
     * The only post-construction mutator; the change is seen by everything holding this same
     * config instance.
     */
    public void setResourceInterceptor(ResourceInterceptor resourceInterceptor) {
        this.resourceInterceptor = resourceInterceptor;
    }

    public FrameworkConfig() {

    }

    /**
     * Copies every builder field once, so setter calls on the builder after build do not alter
     * this config; object fields are shared by reference.
     */
    private FrameworkConfig(Builder builder) {
        this.exceptionHandler = builder.exceptionHandler;
        this.isDebug = builder.isDebug;
        this.openStackDebugTool = builder.openStackDebugTool;
        this.openGlobalAnim = builder.openGlobalAnim;
        this.hideDeepFragment = builder.hideDeepFragment;
        this.defaultHostActivity = builder.defaultHostActivity;
        this.environmentInterceptor = builder.environmentInterceptor;
        this.defaultBackgroundColor = builder.defaultBackgroundColor;
        this.resourceInterceptor = builder.resourceInterceptor;
    }

    /**
     * Each setter returns the builder for chaining. build can be called repeatedly, and each call
     * yields a separate config from the builder's current values.
     */
    public static final class Builder {
        private IExceptionHandler exceptionHandler;
        private boolean isDebug;
        private boolean openStackDebugTool;
        private boolean openGlobalAnim;
        private boolean hideDeepFragment;
        private Class<? extends BaseActivity> defaultHostActivity;
        private EnvironmentInterceptor environmentInterceptor;
        /**
         * Color.parseColor("#FFFFFF") yields the ARGB int 0xFFFFFFFF, opaque white, which differs
         * from the 0 that the no-arg config constructor leaves.
         */
        private int defaultBackgroundColor = Color.parseColor("#FFFFFF");
        private ResourceInterceptor resourceInterceptor;

        public Builder(){

        }

        public FrameworkConfig build() {
            return new FrameworkConfig(this);
        }

        public Builder setDefaultBackgroundColor(int defaultBackgroundColor) {
            this.defaultBackgroundColor = defaultBackgroundColor;
            return this;
        }

        public Builder setDefaultHostActivity(Class<? extends BaseActivity> defaultHostActivity) {
            this.defaultHostActivity = defaultHostActivity;
            return this;
        }

        public Builder setEnvironmentInterceptor(EnvironmentInterceptor environmentInterceptor) {
            this.environmentInterceptor = environmentInterceptor;
            return this;
        }

        public Builder setExceptionHandler(IExceptionHandler exceptionHandler) {
            this.exceptionHandler = exceptionHandler;
            return this;
        }

        public Builder setHideDeepFragment(boolean hideDeepFragment) {
            this.hideDeepFragment = hideDeepFragment;
            return this;
        }

        public Builder setIsDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        public Builder setOpenGlobalAnim(boolean openGlobalAnim) {
            this.openGlobalAnim = openGlobalAnim;
            return this;
        }

        public Builder setOpenStackDebugTool(boolean openStackDebugTool) {
            this.openStackDebugTool = openStackDebugTool;
            return this;
        }

        public Builder setResourceInterceptor(ResourceInterceptor resourceInterceptor) {
            this.resourceInterceptor = resourceInterceptor;
            return this;
        }
    }
}
