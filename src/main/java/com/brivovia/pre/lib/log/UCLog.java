/*
 * Sends SDK log lines to android.util.Log under the fixed TAG, filtered by the process-wide level
 * held in sLogLevel. The info, error, debug and warn overloads fill in missing fields, such as an
 * empty method name, the package name from setPackageSimpleName or a null throwable. They funnel
 * into one full form per level, which checks the level and calls logImpl. logImpl joins class,
 * method, message with any stack trace, and package name into one backtick-separated line, and
 * printLog picks the Log method from the LogType. The one-argument overloads and warn(className,
 * message) read caller details from the current stack through getTag.
 */
package com.brivovia.pre.lib.log;

import android.text.TextUtils;
import android.util.Log;

import com.brivovia.pre.utils.text.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class UCLog {

    public static final String TAG = "UCGameSdk";
    /**
     * Defaults to DEBUG, the highest ordinal, so every level prints until setLogLevel lowers it.
     */
    private static Level sLogLevel = Level.DEBUG;

    /**
     * Read only by isBackDoorOpen; null until setBackDoorDelegate is called.
     */
    private static BackDoorDelegate mBackDoorDelegate;
    /**
     * Used as the package field by the overloads that take no packageName; stays null until
     * setPackageSimpleName runs.
     */
    private static String mPackageSimpleName;
    /**
     * Error levels carried by the error overloads; handleNewErrorLog drops the module text only
     * for ERROR_LEVEL_FATAL.
     */
    public static final int ERROR_LEVEL_FATAL = 1;
    public static final int ERROR_LEVEL_ERR = 2;
    public static final int ERROR_LEVEL_WARNING = 3;
    public static final int ERROR_LEVEL_SERVER_M9 = 61;
    public static final int ERROR_LEVEL_SERVER_JSON = 62;
    public static final int ERROR_LEVEL_SERVER_DATA = 63;

    public enum Level {
        FATAL, ERROR, WARN, INFO, DEBUG;

        /**
         * Maps 1 to 4 onto ERROR through DEBUG, so each value equals the chosen constant's
         * ordinal. Any other value, including 0 and 5, gives FATAL, whose ordinal 0 is below every
         * level guard, so error, warn, info and debug output all stop.
         */
        public static Level fromValue(int level) {
            Level ret;
            switch (level) {
                case 1:
                    ret = ERROR;
                    break;
                case 2:
                    ret = WARN;
                    break;
                case 3:
                    ret = INFO;
                    break;
                case 4:
                    ret = DEBUG;
                    break;
                default:
                    ret = FATAL;
            }
            return ret;
        }
    }

    public enum LogType {
        /**
         * INFO reuses the "debug" type string, so INFO and DEBUG share both type and log name.
         */
        ERROR("err"), WARN("warn"), DEBUG("debug"), UPDATE("update"),
        STAT("stat"), INFO("debug"), ACTION("action"), DOWNLOAD_MODULE_STAT("downloadstat"), ANAL_STAT("ana"), NEW_STAT("newstat"), NEW_ERR("newerr");

        private String type;

        private LogType(String pType) {
            type = pType;
        }

        /**
         * Appends "log" to the type string, e.g. ERROR gives "errlog" and NEW_STAT gives
         * "newstatlog".
         */
        public String getLogName() {
            return type + "log";
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Renders the throwable's stack trace into an in-memory buffer and returns it as a string, or
     * null if printing throws.
     */
    public static String getStackTrace(Throwable e) {
        ByteArrayOutputStream baos = null;
        String str = null;
        try
        {
            baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);
            e.printStackTrace(ps);
            str = baos.toString();
        }
        catch (Exception localException)
        {
        }
        finally
        {
            if (baos != null)
                try
                {
                    baos.close();
                }
                catch (IOException localIOException2)
                {
                }
        }
        return str;
    }

    /**
     * Joins the non-empty parts with a newline: ("a","b") gives "a\nb", (null,"b") gives "b", and
     * two empty parts give "".
     */
    private static String buildContent(String defaultValue, String newValue){
        StringBuilder buf = new StringBuilder();
        if(!TextUtils.isEmpty(defaultValue)){
            buf.append(defaultValue);
        }
        if(!TextUtils.isEmpty(newValue)){
            if(buf.length() > 0){
                buf.append("\n");
            }
            buf.append(newValue);
        }
        return buf.toString();
    }

    private static String buildContent(String defaultValue, Throwable throwable){
        // A null throwable leaves only defaultValue, since the empty second part is skipped.
        if(throwable != null){
            return buildContent(defaultValue, getStackTrace(throwable));
        }else{
            return buildContent(defaultValue, "");
        }
    }

    private static String handleNewErrorLog(String className, String methodName, String module, String packageName,
                                            String logEntry, int errorLevel, String logType ) {
        // For ERROR_LEVEL_FATAL the module text is passed as null and so dropped, leaving only
        // logEntry.
        String content = buildContent(errorLevel == ERROR_LEVEL_FATAL ? null : module, logEntry);
        return content;
    }

    public static boolean logDebug() {
        // True only while the level is DEBUG, since no ordinal is higher.
        return sLogLevel.ordinal() >= Level.DEBUG.ordinal();
    }

    /**
     * Returns the ordinal, from 0 for FATAL up to 4 for DEBUG, which each level guard compares
     * against.
     */
    public static int logLevel() {
        return sLogLevel.ordinal();
    }

    public static void setLogLevel(int level) {
        // Goes through fromValue, so an out-of-range value selects FATAL and silences every level
        // guard in this class.
        sLogLevel = Level.fromValue(level);
        Log.i(TAG, "level is : " + sLogLevel);
    }

    public static void setPackageSimpleName(String packageSimpleName) {
        mPackageSimpleName = packageSimpleName;
    }

    public static void setBackDoorDelegate(BackDoorDelegate backDoorDelegate) {
        mBackDoorDelegate = backDoorDelegate;
    }

    private static void printLog(LogType tag, String msg) {
        // NEW_ERR shares Log.e with ERROR; STAT, UPDATE, ACTION and the other unlisted types fall
        // to default and print nothing.
        switch (tag) {
            case DEBUG: {
                Log.d(TAG, msg);
                break;
            }
            case WARN: {
                Log.w(TAG, msg);
                break;
            }
            case ERROR:
            case NEW_ERR: {
                Log.e(TAG, msg);
                break;
            }
            case INFO: {
                Log.i(TAG, msg);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns the class name, method name and line number plus "#" (e.g. "57#") of one stack
     * frame; if the stack is empty all three entries stay null.
     */
    private static String[] getTag() {
        String[] tag = new String[3];
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack.length > 0) {
            // Index 4 is taken as the code that called the logging method, counting the
            // stack-capture frames, getTag and the public logger above it; the last frame is the
            // fallback when fewer than four frames exist.
            StackTraceElement se = stack.length >= 4 ? stack[4] : stack[stack.length - 1];
            tag[0] = se.getClassName();
            tag[1] = se.getMethodName();
            tag[2] = se.getLineNumber() + "" + "#";
        }
        return tag;
    }

    /**
     * 用 ` 连接各字段，空字段记为空串
     */
    private static String logFormatter(String... args) {
        // Empty fields are overwritten in the caller's varargs array. A trailing empty field still
        // gets its separator, e.g. ("A","run","msg","pkg","") gives "A`run`msg`pkg`".
        StringBuilder logLine = new StringBuilder();
        for (int i = 0; i < args.length; ++i) {
            if (StringUtil.isEmpty(args[i])) {
                args[i] = "";
            }
            logLine.append(args[i]);
            if (i < args.length - 1) {
                logLine.append('`');
            }
        }
        return logLine.toString();
    }

    private static void logImpl(LogType logType, String className, String methodName, String module,
            String packageName, Throwable throwable, int errorLevel) {
        // The message fills buildContent's first slot so any stack trace follows it after a
        // newline; the fifth field is always empty, which leaves the trailing backtick.
        String logEntry = logFormatter(className, methodName, buildContent(module, throwable), packageName, "");
        printLog(logType, logEntry);
    }

    public static boolean isBackDoorOpen() {
        // Without a delegate the back door counts as closed.
        if (mBackDoorDelegate != null) {
            return mBackDoorDelegate.isOpen();
        }
        return false;
    }

    /**
     * 输出信息日志
     * @param message 内容
     */
    public static void info(String message) {
        // The line-number tag is prefixed straight onto the message, e.g. "57#started".
        String[] tag = UCLog.getTag();
        info(tag[0], tag[1], tag[2] + message, mPackageSimpleName);
    }

    /**
     * 输出信息日志
     * @param className     类名
     * @param message             内容
     */
    public static void info(String className, String message) {
        info(className, "", message, mPackageSimpleName);
    }

    /**
     * 输出信息日志<br/>
     * @param className        类名
     * @param methodName       方法名
     * @param message          内容
     * @param packageName      包名简称
     */
    public static void info(String className, String methodName, String message, String packageName) {
        // Prints only when the level is INFO or DEBUG (ordinal 3 or more).
        if (logLevel() < Level.INFO.ordinal()) {
            return;
        }
        logImpl(LogType.INFO, className, methodName, message, packageName, null, -1);
    }

    /**
     * 输出错误日志<br/>
     * @param message 内容
     */
    public static void error(String message) {
        String[] tag = UCLog.getTag();
        String packageSimpleName = mPackageSimpleName;
        // Logged with no throwable and with ERROR_LEVEL_ERR.
        error(tag[0], tag[1], tag[2] + message, null, ERROR_LEVEL_ERR, packageSimpleName);
    }

    /**
     * 输出错误日志<br/>
     * @param className     类名
     * @param message            内容
     */
    public static void error(String className, String message) {
        error(className, "", message);
    }

    /**
     * 输出错误日志<br/>
     * @param className        类名
     * @param methodName       方法名
     * @param message          内容
     */
    public static void error(String className, String methodName, String message) {
        // Fills in ERROR_LEVEL_ERR and the stored package name.
        error(className, methodName, message, null, ERROR_LEVEL_ERR, mPackageSimpleName);
    }

    /**
     * 输出错误日志<br/>
     * @param className     类名
     * @param methodName    方法名
     * @param message       内容
     * @param throwable   错误堆栈
     */
    public static void error(String className, String methodName, String message,
            Throwable throwable) {
        error(className, methodName, message, throwable, ERROR_LEVEL_ERR, mPackageSimpleName);
    }

    /**
     * 输出错误日志<br/>
     * @param className    类名
     * @param methodName   方法名
     * @param message      内容
     * @param throwable  错误堆栈
     * @param errorLevel   错误级别
     */
    public static void error(String className, String methodName, String message,
            Throwable throwable, int errorLevel) {
        error(className, methodName, message, throwable, errorLevel, mPackageSimpleName);
    }

    /**
     * 输出错误日志<br/>
     * @param className      类名
     * @param methodName     方法名
     * @param message        内容
     * @param throwable    错误堆栈
     * @param errorLevel     错误级别
     * @param packageName    包名简称
     */
    public static void error(String className, String methodName, String message,
            Throwable throwable, int errorLevel, String packageName) {
        // Every level except FATAL passes this guard; output goes through NEW_ERR and so through
        // Log.e.
        if (logLevel() < Level.ERROR.ordinal()) {
            return;
        }
        logImpl(LogType.NEW_ERR, className, methodName, message, packageName, throwable, errorLevel);
    }

    /**
     * 输出调试日志<br/>
     * @param message 内容
     */
    public static void debug(String message) {
        String[] tag = UCLog.getTag();
        String packageName = mPackageSimpleName;
        debug(tag[0], tag[1], tag[2] + message, packageName);
    }

    /**
     * 输出调试日志<br/>
     * @param className     类名
     * @param message            内容
     */
    public static void debug(String className, String message) {
        debug(className, "", message);
    }

    /**
     * 输出调试日志<br/>
     * @param className    类名
     * @param methodName   方法名
     * @param message      内容
     */
    public static void debug(String className, String methodName, String message) {
        String packageName = mPackageSimpleName;
        debug(className, methodName, message, packageName);
    }

    /**
     * 输出调试日志<br/>
     * @param className         类名
     * @param methodName        方法名
     * @param message           内容
     * @param packageName       包名简称
     */
    public static void debug(String className, String methodName, String message, String packageName) {
        debug(className, methodName, message, null, packageName);
    }

    /**
     * 输出调试日志<br/>
     * @param className         类名
     * @param methodName        方法名
     * @param message     内容
     * @param throwable  错误堆栈
     * @param packageName       包名简称
     */
    public static void debug(String className, String methodName, String message,
            Throwable throwable, String packageName) {
        // Only the DEBUG level passes this guard.
        if (logLevel() < Level.DEBUG.ordinal()) {
            return;
        }
        logImpl(LogType.DEBUG, className, methodName, message, packageName, throwable, -1);
    }

    /**
     * 输出警告日志<br/>
     * @param message 内容
     */
    public static void warn(String message) {
        String[] tag = UCLog.getTag();
        String packageName = mPackageSimpleName;
        warn(tag[0], tag[1], tag[2] + message, packageName);
    }

    /**
     * 输出警告日志<br/>
     * @param className     类名
     * @param message            内容
     */
    public static void warn(String className, String message) {
        // Unlike the other two-argument forms, this one prefixes the line number from getTag but
        // keeps the given className and an empty method name.
        warn(className, "", getTag()[2] + message, mPackageSimpleName);
    }

    /**
     * 输出警告日志<br/>
     * @param className        类名
     * @param methodName       方法名
     * @param message          内容
     */
    public static void warn(String className, String methodName, String message) {
        warn(className, methodName, message, mPackageSimpleName);
    }

    /**
     * 输出警告日志<br/>
     * @param className        类名
     * @param methodName       方法名
     * @param message          内容
     * @param throwable      错误堆栈
     */
    public static void warn(String className, String methodName, String message, Throwable throwable) {
        warn(className, methodName, message, mPackageSimpleName, throwable);
    }

    /**
     * 输出警告日志<br/>
     * @param className        类名
     * @param methodName       方法名
     * @param message          内容
     * @param packageName      包名简称
     */
    public static void warn(String className, String methodName, String message, String packageName) {
        warn(className, methodName, message, packageName, null);
    }

    /**
     * 输出警告日志<br/>
     * @param className        类名<br/>
     * @param methodName       方法名<br/>
     * @param message          内容<br/>
     * @param packageName      包名简称<br/>
     * @param throwable      错误堆栈
     */
    public static void warn(String className, String methodName, String message, String packageName,
            Throwable throwable) {
        // WARN, INFO and DEBUG pass this guard. FATAL and ERROR suppress warnings, including those
        // GsonUtil writes on failed conversions.
        if (logLevel() < Level.WARN.ordinal()) {
            return;
        }
        logImpl(LogType.WARN, className, methodName, message, packageName, throwable, -1);
    }

    /**
     * Single-method hook queried by isBackDoorOpen; the class holds at most one, replaced on each
     * setBackDoorDelegate call.
     */
    public interface BackDoorDelegate {
        boolean isOpen();
    }
}
