/*
 * Holds a status code and message pair, and toString renders it as State{code=…, msg='…'}.
 */
package com.r2.diablo.appbundle.upgrade.model;

import androidx.annotation.Keep;

@Keep
public class State {
    public int code;
    public String msg;

    @Override
    public String toString() {
        return "State{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                '}';
    }
}
