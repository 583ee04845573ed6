/*
 * Public mutable fields copied straight from the constructor: the dialog page's ID, its argument
 * Bundle and the result listener, any of which may be null.
 */
package com.r2.diablo.arch.componnent.gundamx.core.operation;

import android.os.Bundle;

import com.r2.diablo.arch.componnent.gundamx.core.IResultListener;

/** A held dialog-page launch. */
public class DialogOperation extends Operation {
    public String fragmentID;
    public Bundle param;
    public IResultListener listener;

    public DialogOperation(String fragmentID, Bundle param, IResultListener listener) {
        this.fragmentID = fragmentID;
        this.param = param;
        this.listener = listener;
    }
}
