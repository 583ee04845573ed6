/*
 * Logging sink with one method per level from verbose to error, each taking a tag, a message and
 * varargs arguments; error also has a Throwable variant.
 */
package cn.selberix.ucc.core.export.dependencies;

public interface Logger3 {

    void v(String tag, String theFmtMsg, Object... theArgs);

    void d(String tag, String theFmtMsg, Object... theArgs);

    void i(String tag, String theFmtMsg, Object... theArgs);

    void w(String tag, String theFmtMsg, Object... theArgs);

    void e(String tag, String theFmtMsg, Throwable theException);

    void e(String tag, String theFmtMsg, Object... theArgs);

}
