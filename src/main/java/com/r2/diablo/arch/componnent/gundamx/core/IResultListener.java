/*
 * An abstract, Parcelable carrier for a result callback. A subclass implements onResult, the
 * bundle is set through setResultBundle, and performOnResult hands that bundle to onResult.
 * Parceling writes only the result bundle, so any state a subclass adds is not part of the parcel.
 */
package com.r2.diablo.arch.componnent.gundamx.core;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用于Fragment/Activity启动到传递结果数据
 */
public abstract class IResultListener implements Parcelable {
    private Bundle mResultBundle;

    public Bundle getResultBundle(){
        return mResultBundle;
    }

    /**
     * Passes whatever bundle was last set, or null if none was.
     */
    public void performOnResult(){
        onResult(mResultBundle);
    }

    public abstract void onResult(Bundle resultData);

    public IResultListener()
    {
    }

    public void setResultBundle(Bundle bundle){
        this.mResultBundle = bundle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeBundle(this.mResultBundle);
    }

    /**
     * Reads back the single bundle that writeToParcel writes, in the same order.
     */
    private IResultListener(Parcel parcel) {
        this.mResultBundle = parcel.readBundle();
    }
}
