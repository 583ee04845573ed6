/*
 * Parallel arrays where index i describes one page: ID, Bundle and an int serving as flag or
 * request; stored as given, without copying or length checks.
 */
package com.r2.diablo.arch.componnent.gundamx.core.operation;

import android.os.Bundle;

/** A held launch of several pages at once. */
public class MultiFragmentOperation extends Operation {
    public String[] fragmentIDs;
    public Bundle[] params;
    public int[] flagOrRequest;

    public MultiFragmentOperation(String[] fragmentIDs, Bundle[] params, int[] flagOrRequest) {
        this.fragmentIDs = fragmentIDs;
        this.params = params;
        this.flagOrRequest = flagOrRequest;
    }
}
