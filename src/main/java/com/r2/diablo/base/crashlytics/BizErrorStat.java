/*
 * Sends one error report per call to the BizErrorReporter singleton. Each method builds a new
 * BizErrorModule and fills in an aggregation type, a business-type tag, the calling thread and the
 * app version from DiablobaseApp options. It then sends the module with the application context.
 * STACK-aggregated methods carry a Throwable or its stack trace as text. CONTENT-aggregated
 * methods (Flutter and H5 JS) carry the caller's code, arg1 and detail strings unchanged. Every
 * method reads DiablobaseApp.getInstance() twice, so the app must be set up before any report is
 * made.
 */
package com.r2.diablo.base.crashlytics;

import android.content.Context;
import android.util.Log;

import com.alibaba.ha.bizerrorreporter.BizErrorReporter;
import com.alibaba.ha.bizerrorreporter.module.AggregationType;
import com.alibaba.ha.bizerrorreporter.module.BizErrorModule;
import com.r2.diablo.base.DiablobaseApp;

public class BizErrorStat {

    public static final String BIZ_FLUTTER  = "flutter";
    public static final String EXCEPTION    = "exception";
    public static final String ERROR        = "error";
    public static final String BIZ_H5       = "h5";

    /**
     * 内部代码Crash上报
     */
    public static void statAndroidError(Throwable throwable) {
        Context appContext = DiablobaseApp.getInstance().getApplicationContext();
        BizErrorModule module = new BizErrorModule();
        // The Throwable object is attached as is, and exceptionDetail stays unset; statBizError
        // sends the same kind of input as text instead.
        module.aggregationType = AggregationType.STACK;
        module.businessType = "JY_ANDROID_ERROR";
        module.throwable = throwable;
        // This records the thread that calls this method. If an error is handed to another thread
        // before reporting, that other thread is recorded.
        module.thread = Thread.currentThread();
        // The version comes from the app options, not from DiablobaseCrashlyticsSettings, even
        // when crash init was given settings.
        module.exceptionVersion = DiablobaseApp.getInstance().getOptions().getAppVersion();
        BizErrorReporter.getInstance().send(appContext, module);
    }

    /**
     * 内部代码
     */
    public static void statAndroidErrorLog(String exceptionDetail) {
        Context appContext = DiablobaseApp.getInstance().getApplicationContext();
        BizErrorModule module = new BizErrorModule();
        module.aggregationType = AggregationType.STACK;
        module.businessType = "JY_ANDROID_ERROR";
        // Only text is sent, and no throwable. It uses the same JY_ANDROID_ERROR tag as
        // statAndroidError, so logged messages and recorded exceptions fall under one business
        // type.
        module.exceptionDetail = exceptionDetail;
        module.thread = Thread.currentThread();
        module.exceptionVersion = DiablobaseApp.getInstance().getOptions().getAppVersion();
        BizErrorReporter.getInstance().send(appContext, module);
    }

    public static void statBizError(Throwable e) {
        Context appContext = DiablobaseApp.getInstance().getApplicationContext();
        BizErrorModule module = new BizErrorModule();
        module.aggregationType = AggregationType.STACK;
        module.businessType = "JY_BIZ_ERROR";
        // Log.getStackTraceString flattens e into one string, so the stack arrives as detail text
        // and the throwable field stays empty.
        module.exceptionDetail = Log.getStackTraceString(e);
        module.thread = Thread.currentThread();
        module.exceptionVersion = DiablobaseApp.getInstance().getOptions().getAppVersion();
        BizErrorReporter.getInstance().send(appContext, module);
    }

    /**
     * Flutter上报错误的方法
     * @param exceptionCode 可以理解为错误码
     * @param exceptionArg1 附加信息，比如将name当成errorMsg传递
     * @param exceptionDetail 错误详情，一般为Flutter的错误堆栈信息
     */
    public static void statFlutterError(String exceptionCode, String exceptionArg1, String exceptionDetail) {
        Context appContext = DiablobaseApp.getInstance().getApplicationContext();
        BizErrorModule module = new BizErrorModule();
        // CONTENT aggregation takes the three caller strings as they are. Nothing here checks them
        // for null or builds them from a Throwable.
        module.aggregationType = AggregationType.CONTENT;
        module.businessType = "FLUTTER_ERROR";
        module.exceptionCode = exceptionCode;
        module.exceptionArg1 = exceptionArg1;
        module.exceptionDetail = exceptionDetail;
        module.thread = Thread.currentThread();
        module.exceptionVersion = DiablobaseApp.getInstance().getOptions().getAppVersion();
        BizErrorReporter.getInstance().send(appContext, module);
    }

    /**
     * This matches statFlutterError field for field except for the FLUTTER_EXCEPTION tag. Setting
     * version before thread has no effect on the result.
     */
    public static void statFlutterException(String exceptionCode, String exceptionArg1, String exceptionDetail) {
        Context appContext = DiablobaseApp.getInstance().getApplicationContext();
        BizErrorModule module = new BizErrorModule();
        module.aggregationType = AggregationType.CONTENT;
        module.businessType = "FLUTTER_EXCEPTION";
        module.exceptionCode = exceptionCode;
        module.exceptionArg1 = exceptionArg1;
        module.exceptionDetail = exceptionDetail;
        module.exceptionVersion = DiablobaseApp.getInstance().getOptions().getAppVersion();
        module.thread = Thread.currentThread();
        BizErrorReporter.getInstance().send(appContext, module);
    }

    /**
     * h5容器内部崩溃
     */
    public static void statH5ContainerError(Throwable e) {
        Context appContext = DiablobaseApp.getInstance().getApplicationContext();
        BizErrorModule module = new BizErrorModule();
        module.aggregationType = AggregationType.STACK;
        // This is built like statBizError, with the stack as text; only the JY_H5_CONTAINER tag
        // differs.
        module.businessType = "JY_H5_CONTAINER";
        module.exceptionDetail = Log.getStackTraceString(e);
        module.thread = Thread.currentThread();
        module.exceptionVersion = DiablobaseApp.getInstance().getOptions().getAppVersion();
        BizErrorReporter.getInstance().send(appContext, module);
    }

    /**
     * H5页面JS错误上报
     */
    public static void statH5JSError(String exceptionCode, String exceptionArg1,String exceptionDetail) {
        Context appContext = DiablobaseApp.getInstance().getApplicationContext();

        BizErrorModule module = new BizErrorModule();
        module.aggregationType = AggregationType.CONTENT;
        // This has the same shape as the Flutter methods, under its own tag, so JS errors are
        // reported by caller-supplied code and content rather than by a Java stack.
        module.businessType = "JY_H5_JS_ERROR";
        module.exceptionCode = exceptionCode;
        module.exceptionArg1 = exceptionArg1;
        module.exceptionDetail = exceptionDetail;
        module.exceptionVersion = DiablobaseApp.getInstance().getOptions().getAppVersion();
        module.thread = Thread.currentThread();
        BizErrorReporter.getInstance().send(appContext, module);
    }


}
