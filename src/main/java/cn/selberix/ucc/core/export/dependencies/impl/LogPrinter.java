/*
 * Logger that writes to the Android log with the calling thread's name as a prefix. Each thread
 * gets its own ThreadFormatter through a ThreadLocal, so the reused StringBuilder and Formatter
 * inside one are never shared between threads. Calls with arguments go through Formatter
 * substitution. Calls without arguments just join the tag and msg, so a literal percent sign is
 * printed as written.
 */
package cn.selberix.ucc.core.export.dependencies.impl;

import android.util.Log;

import cn.selberix.ucc.core.export.dependencies.Logger3;

import java.util.Formatter;

public class LogPrinter implements Logger3 {

    private static final ThreadLocal<ThreadFormatter> formatters = new ThreadLocal<ThreadFormatter>() {
        @Override
        public ThreadFormatter initialValue() {
            return new ThreadFormatter();
        }
    };

    /**
     * When false, d, i, v and w return at once; both e overloads ignore it, so errors are always
     * written.
     */
    private final boolean enabled;


    public LogPrinter(boolean enabled) {
        this.enabled = enabled;
    }

    private String format(String msg, Object[] args) {
        return formatters.get().format(msg, args);
    }

    @Override
    public void d(String tag, String msg, Object... args) {
        if (!enabled) return;
        if (args != null && args.length != 0) {
            Log.d(tag, format(msg, args));
        } else {
            Log.d(tag, ThreadFormatter.getThreadTag(formatters.get()) + msg);
        }
    }

    @Override
    public void e(String tag, String msg, Object... args) {
        if (args != null && args.length != 0) {
            Log.e(tag, format(msg, args));
        } else {
            Log.e(tag, ThreadFormatter.getThreadTag(formatters.get()) + msg);
        }
    }

    @Override
    public void i(String tag, String msg, Object... args) {
        if (!enabled) return;
        if (args != null && args.length != 0) {
            Log.i(tag, format(msg, args));
        } else {
            Log.i(tag, ThreadFormatter.getThreadTag(formatters.get()) + msg);
        }
    }

    @Override
    public void v(String tag, String msg, Object... args) {
        if (!enabled) return;
        if (args != null && args.length != 0) {
            Log.v(tag, format(msg, args));
        } else {
            Log.v(tag, ThreadFormatter.getThreadTag(formatters.get()) + msg);
        }
    }

    @Override
    public void w(String tag, String msg, Object... args) {
        if (!enabled) return;
        if (args != null && args.length != 0) {
            Log.w(tag, format(msg, args));
        } else {
            Log.w(tag, ThreadFormatter.getThreadTag(formatters.get()) + msg);
        }
    }

    @Override
    public void e(String tag, String msg, Throwable throwable) {
        // This overload never formats msg, so any placeholders in it are printed literally.
        Log.e(tag, ThreadFormatter.getThreadTag(formatters.get()) + msg, throwable);
    }


    public static class ThreadFormatter {

        private final StringBuilder buffer = new StringBuilder();
        private final Formatter formatter = new Formatter(buffer);
        private final String threadTag;

        public ThreadFormatter() {
            // The tag is fixed at construction, so renaming the thread later does not change its
            // prefix.
            threadTag = "[" + Thread.currentThread().getName() + "] >> ";
        }

        public static String getThreadTag(ThreadFormatter formatter) {
            return formatter.threadTag;
        }

        public String format(String msg, Object... args) {
            try {
                // Formatter appends to buffer, so without this reset earlier messages would be
                // returned again.
                buffer.setLength(0);
                return formatter.format(threadTag + msg, args).toString();
            } catch (Throwable throwable) {
                return msg + "[格式化失败]";
            }
        }
    }

}
