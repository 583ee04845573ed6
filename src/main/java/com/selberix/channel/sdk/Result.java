/*
 * A plain outcome value: a code and message fixed at construction, plus a mutable ChannelResult
 * that checkers and readers fill.
 */
package com.selberix.channel.sdk;

import java.util.Map;

/** The outcome of a check or read: code 0 is success; the values read are in getResult(). */
public class Result {
    private final int code;
    private final String msg;
    /**
     * Created with each Result, with check false and val null until set.
     */
    private final ChannelResult result = new ChannelResult();

    /**
     * Code 0, the only code isSuccess accepts.
     */
    public Result() {
        this(0, "success");
    }

    public Result(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Failure codes are -1 not found, -2 no access, -3 unknown, -4 not checked, -7 no channel data
     * and -8 already written. Each message names the APK and, where given, the exception.
     */
    public static Result notFound(String apk, Exception e) {
        return new Result(-1, "not found: " + apk + " " + e);
    }

    public static Result notAccess(String apk, Exception e) {
        return new Result(-2, "no access: " + apk + " " + e);
    }

    public static Result unknown(String apk, Exception e) {
        return new Result(-3, "unknown: " + apk + " " + e);
    }

    public static Result notCheck(String apk) {
        return new Result(-4, "not checked: " + apk);
    }

    public static Result notFormat(String apk) {
        return new Result(-7, "no channel data: " + apk);
    }

    public static Result alreadyWrite(String apk) {
        return new Result(-8, "already written: " + apk);
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ChannelResult getResult() {
        return result;
    }

    /**
     * True only for 0; every factory returns a negative code.
     */
    public boolean isSuccess() {
        return code == 0;
    }

    @Override
    public String toString() {
        // Example: new Result() prints Result{0, success, check=false, val=null}.
        return "Result{" + code + ", " + msg + ", " + result + "}";
    }

    /** Whether the check passed, and the values read. */
    public static class ChannelResult {
        private boolean check;
        private Map<String, String> val;

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        public Map<String, String> getVal() {
            return val;
        }

        public void setVal(Map<String, String> val) {
            this.val = val;
        }

        @Override
        public String toString() {
            return "check=" + check + ", val=" + val;
        }
    }
}
