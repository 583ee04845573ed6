/*
 * The constructor chosen fixes type, so only one of listener (type 2) or flag (type 1) carries
 * meaning; the other keeps its default, null or 0.
 */
package com.r2.diablo.arch.componnent.gundamx.core.operation;

import android.os.Bundle;

import com.r2.diablo.arch.componnent.gundamx.core.IResultListener;

/** A held page launch: type 1 = launch with intent flags, type 2 = launch for a result. */
public class FragmentOperation extends Operation {
    public int type;
    public String fragmentID;
    public Bundle param;
    public int flag;
    public IResultListener listener;

    public FragmentOperation(String fragmentID, Bundle param, IResultListener listener) {
        // Result form: flag is left at 0.
        this.type = 2;
        this.fragmentID = fragmentID;
        this.param = param;
        this.listener = listener;
    }

    public FragmentOperation(String fragmentID, Bundle param, int flag) {
        // Flag form: listener is left null, so no result listener is carried.
        this.type = 1;
        this.fragmentID = fragmentID;
        this.param = param;
        this.flag = flag;
    }
}
