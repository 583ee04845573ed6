/*
 * BaseActivity host tied to SdkPlatform: creating the activity starts the SDK with itself as
 * listener, the init-success callback then asks for a login, and popping the bottom page exits
 * through the SDK instead of removing the fragment.
 */
package com.r2.diablo.arch.mpass.launcher.activity;

import android.os.Bundle;

import com.r2.diablo.arch.adapter.sdk.SDKPlatformInitListener;
import com.r2.diablo.arch.adapter.sdk.SdkPlatform;
import com.r2.diablo.arch.componnent.gundamx.core.BaseActivity;

/**
 * The app's default page host (InitGundamX's default host activity, PageRouterMapping's
 * KEY_HOST_ACTIVITY): FragmentCenter starts it with the page to show. It starts the game SDK when
 * it is created and signs in once the SDK is up; leaving the app from its last page goes through
 * the SDK's exit.
 */
public class MainActivity extends BaseActivity implements SDKPlatformInitListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkPlatform.Companion.getInstance().ucSdkInit(this, this);
    }

    @Override
    public void popCurrentFragment() {
        // Pending fragment transactions run first so the back stack count includes pages just
        // pushed or popped.
        getSupportFragmentManager().executePendingTransactions();
        // At most one entry in the task's root activity means the bottom page is showing; e.g. a
        // count of 1 goes to exitSdk, while a count of 2 pops normally.
        if (isTaskRoot() && getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            SdkPlatform.Companion.getInstance().exitSdk(this);
        } else {
            super.popCurrentFragment();
        }
    }

    @Override
    public void onInitSuccess() {
        SdkPlatform.Companion.getInstance().sdkLogin(this, null);
    }

    @Override
    public void onInitFailed(String data) {
    }

    @Override
    public void onLoginSuccess(String sid) {
    }

    @Override
    public void onLoginFailed(String desc) {
    }
}
