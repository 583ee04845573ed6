package com.r2.diablo.arch.mpass.launcher.activity;

import com.r2.diablo.arch.componnent.gundamx.core.BaseActivity;

/**
 * The app's default page host (InitGundamX's default host activity, PageRouterMapping's
 * KEY_HOST_ACTIVITY): FragmentCenter starts it with the page to show.
 */
public class MainActivity extends BaseActivity {
}
