// Stand-in for AbilityKit's com.taobao.android.abilitykit.AKAbilityError (not served by any
// registry): an error code and message.
package com.taobao.android.abilitykit;

public class AKAbilityError {
    private final int code;
    private final String msg;

    public AKAbilityError(int code, String msg) {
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
