/*
 * Each method builds one BizErrorModule for a single kind of failure and hands it to the
 * BizErrorReporter singleton with the application context. Every report carries a fixed business
 * type string, an aggregation type, the calling thread and the app version from the DiablobaseApp
 * options. The methods that take a code, a message and a stack use CONTENT aggregation. The
 * methods that take a Throwable or a single message use STACK aggregation. Every call reads the
 * context and the options from DiablobaseApp.getInstance(), so that instance must be set up before
 * anything is reported.
 */
package com.r2.diablo.base.monitor;

import android.content.Context;
import android.util.Log;

import com.alibaba.ha.bizerrorreporter.BizErrorReporter;
import com.alibaba.ha.bizerrorreporter.module.AggregationType;
import com.alibaba.ha.bizerrorreporter.module.BizErrorModule;
import com.r2.diablo.base.DiablobaseApp;

/**
 * Reports business errors through BizErrorReporter.
 */
public class BizErrorStat {

    public static final String ERROR = "error";

    public static final String EXCEPTION = "exception";

    public static final String BIZ_H5 = "h5";

    public static final String BIZ_FLUTTER = "flutter";

    /**
     * Reports a Flutter error under business type FLUTTER_ERROR. errCode goes into exceptionCode,
     * errMsg into exceptionArg1 and errStack into exceptionDetail; none of the three is checked
     * for null here.
     */
    public static void statFlutterError(String errCode, String errMsg, String errStack) {
        Context context = DiablobaseApp.getInstance().getApplicationContext();

        BizErrorModule bizErrorModule = new BizErrorModule();
        bizErrorModule.aggregationType = AggregationType.CONTENT;
        bizErrorModule.businessType = "FLUTTER_ERROR";
        bizErrorModule.exceptionCode = errCode;
        bizErrorModule.exceptionArg1 = errMsg;
        bizErrorModule.exceptionDetail = errStack;
        // Thread.currentThread() is captured at call time, so the report names whichever thread
        // called this method, not necessarily the thread where the failure happened.
        bizErrorModule.thread = Thread.currentThread();
        bizErrorModule.exceptionVersion = DiablobaseApp.getInstance().getOptions().getAppVersion();
        BizErrorReporter.getInstance().send(context, bizErrorModule);
    }

    /**
     * Uses the same field mapping as statFlutterError but the type FLUTTER_EXCEPTION, so Flutter
     * exceptions and errors are counted apart. It sets the version before the thread, which has no
     * effect on the result.
     */
    public static void statFlutterException(String errCode, String errMsg, String errStack){
        Context context = DiablobaseApp.getInstance().getApplicationContext();

        BizErrorModule bizErrorModule = new BizErrorModule();
        bizErrorModule.aggregationType = AggregationType.CONTENT;
        bizErrorModule.businessType = "FLUTTER_EXCEPTION";
        bizErrorModule.exceptionCode = errCode;
        bizErrorModule.exceptionArg1 = errMsg;
        bizErrorModule.exceptionDetail = errStack;
        bizErrorModule.exceptionVersion = DiablobaseApp.getInstance().getOptions().getAppVersion();
        bizErrorModule.thread = Thread.currentThread();
        BizErrorReporter.getInstance().send(context, bizErrorModule);
    }

    /**
     * Reports a JavaScript error from an H5 page under JY_H5_JS_ERROR, with the same code, message
     * and stack mapping as the Flutter methods.
     */
    public static void statH5JSError(String errCode, String errMsg, String errStack) {
        Context context = DiablobaseApp.getInstance().getApplicationContext();

        BizErrorModule bizErrorModule = new BizErrorModule();
        bizErrorModule.aggregationType = AggregationType.CONTENT;
        bizErrorModule.businessType = "JY_H5_JS_ERROR";
        bizErrorModule.exceptionCode = errCode;
        bizErrorModule.exceptionArg1 = errMsg;
        bizErrorModule.exceptionDetail = errStack;
        bizErrorModule.exceptionVersion = DiablobaseApp.getInstance().getOptions().getAppVersion();
        bizErrorModule.thread = Thread.currentThread();
        BizErrorReporter.getInstance().send(context, bizErrorModule);
    }

    /**
     * Converts the Throwable to text with Log.getStackTraceString and stores only that text as
     * exceptionDetail. No code or argument is set, and aggregation is by STACK.
     */
    public static void statH5ContainerError(Throwable e) {
        Context context = DiablobaseApp.getInstance().getApplicationContext();

        BizErrorModule bizErrorModule = new BizErrorModule();
        bizErrorModule.aggregationType = AggregationType.STACK;
        bizErrorModule.businessType = "JY_H5_CONTAINER";
        bizErrorModule.exceptionDetail = Log.getStackTraceString(e);
        bizErrorModule.thread = Thread.currentThread();
        bizErrorModule.exceptionVersion = DiablobaseApp.getInstance().getOptions().getAppVersion();
        BizErrorReporter.getInstance().send(context, bizErrorModule);
    }

    /**
     * Stores the Throwable object itself in the throwable field instead of its text.
     * statAndroidErrorLog shares the business type JY_ANDROID_ERROR.
     */
    public static void statAndroidError(Throwable throwable) {
        Context context = DiablobaseApp.getInstance().getApplicationContext();

        BizErrorModule bizErrorModule = new BizErrorModule();
        bizErrorModule.aggregationType = AggregationType.STACK;
        bizErrorModule.businessType = "JY_ANDROID_ERROR";
        bizErrorModule.throwable = throwable;
        bizErrorModule.thread = Thread.currentThread();
        bizErrorModule.exceptionVersion = DiablobaseApp.getInstance().getOptions().getAppVersion();
        BizErrorReporter.getInstance().send(context, bizErrorModule);
    }

    /**
     * A text-only form of statAndroidError: the message becomes exceptionDetail under the same
     * JY_ANDROID_ERROR type, and no throwable is attached.
     */
    public static void statAndroidErrorLog(String errMsg) {
        Context context = DiablobaseApp.getInstance().getApplicationContext();

        BizErrorModule bizErrorModule = new BizErrorModule();
        bizErrorModule.aggregationType = AggregationType.STACK;
        bizErrorModule.businessType = "JY_ANDROID_ERROR";
        bizErrorModule.exceptionDetail = errMsg;
        bizErrorModule.thread = Thread.currentThread();
        bizErrorModule.exceptionVersion = DiablobaseApp.getInstance().getOptions().getAppVersion();
        BizErrorReporter.getInstance().send(context, bizErrorModule);
    }

    /**
     * Reports an internal Diablobase failure with the Throwable attached. It shares
     * DIABLOBASE_ANDROID_ERROR with statDiablboaseErrorLog, which sends text only.
     */
    public static void statDiablobaseError(Throwable throwable) {
        Context context = DiablobaseApp.getInstance().getApplicationContext();

        BizErrorModule bizErrorModule = new BizErrorModule();
        bizErrorModule.aggregationType = AggregationType.STACK;
        bizErrorModule.businessType = "DIABLOBASE_ANDROID_ERROR";
        bizErrorModule.throwable = throwable;
        bizErrorModule.thread = Thread.currentThread();
        bizErrorModule.exceptionVersion = DiablobaseApp.getInstance().getOptions().getAppVersion();
        BizErrorReporter.getInstance().send(context, bizErrorModule);
    }

    /**
     * Reports under JY_BIZ_ERROR. Like statH5ContainerError, it sends the stack trace as text
     * rather than as the throwable field.
     */
    public static void statBizError(Throwable throwable) {
        Context context = DiablobaseApp.getInstance().getApplicationContext();

        BizErrorModule bizErrorModule = new BizErrorModule();
        bizErrorModule.aggregationType = AggregationType.STACK;
        bizErrorModule.businessType = "JY_BIZ_ERROR";
        bizErrorModule.exceptionDetail = Log.getStackTraceString(throwable);
        bizErrorModule.thread = Thread.currentThread();
        bizErrorModule.exceptionVersion = DiablobaseApp.getInstance().getOptions().getAppVersion();
        BizErrorReporter.getInstance().send(context, bizErrorModule);
    }

    /**
     * Sends a plain message as exceptionDetail under DIABLOBASE_ANDROID_ERROR with STACK
     * aggregation, even though no stack is involved.
     */
    public static void statDiablboaseErrorLog(String errMsg) {
        Context context = DiablobaseApp.getInstance().getApplicationContext();

        BizErrorModule bizErrorModule = new BizErrorModule();
        bizErrorModule.aggregationType = AggregationType.STACK;
        bizErrorModule.businessType = "DIABLOBASE_ANDROID_ERROR";
        bizErrorModule.exceptionDetail = errMsg;
        bizErrorModule.thread = Thread.currentThread();
        bizErrorModule.exceptionVersion = DiablobaseApp.getInstance().getOptions().getAppVersion();
        BizErrorReporter.getInstance().send(context, bizErrorModule);
    }
}
