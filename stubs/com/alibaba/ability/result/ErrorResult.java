// Stand-in for MegaAbility's com.alibaba.ability.result.ErrorResult (not served by any registry):
// a failed call's code and message.
package com.alibaba.ability.result;

public class ErrorResult {
    private final int code;
    private final String msg;

    public ErrorResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
