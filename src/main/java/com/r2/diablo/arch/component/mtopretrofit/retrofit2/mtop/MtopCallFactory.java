/*
 * Holds the Mtop instance that MtopCall hands to MtopRealCall.newRealCall; instances are created
 * only through create.
 */
package com.r2.diablo.arch.component.mtopretrofit.retrofit2.mtop;

import mtopsdk.mtop.intf.Mtop;

public class MtopCallFactory {
    private Mtop mMtop;

    private MtopCallFactory(Mtop m) {
        this.mMtop = m;
    }

    public static MtopCallFactory create(Mtop m) {
        return new MtopCallFactory(m);
    }

    public Mtop mtop() {
        return mMtop;
    }

}
