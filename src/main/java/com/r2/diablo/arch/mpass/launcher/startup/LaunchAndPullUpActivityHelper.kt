/*
 * Routes a launch activity into the startup flow with any pull-up link, whether from the incoming
 * intent or packed into the APK, then finishes the activity once the app is in the foreground.
 * handleOnCreate reads the APK pull-up URL, resolves PullUpInfo and posts handleIntent to the UI
 * thread. handleOnNewIntent swaps in the new intent and resolves again. handleIntent starts
 * StartupFlow, then either finishes at once or waits for the foreground callback. The owning
 * activity must call handleOnDestroy so a pending listener registration is dropped.
 */
package com.r2.diablo.arch.mpass.launcher.startup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.r2.diablo.arch.biz.pullup.PullUpInfo
import com.r2.diablo.arch.biz.pullup.PullUpResolver
import com.r2.diablo.arch.componnent.gundamx.core.tools.BundleBuilder
import com.r2.diablo.arch.library.base.environment.ActivityStatusManager.AppStatusListener
import com.r2.diablo.arch.library.base.environment.ActivityStatusManager.getInstance
import com.r2.diablo.arch.library.base.log.L
import com.r2.diablo.arch.library.base.taskexecutor.TaskExecutor
import com.r2.diablo.arch.library.base.util.ZipPackInfoHelper
import com.r2.diablo.arch.mpass.launcher.startup.flow.StartupFlow
import com.r2.diablo.arch.mpass.launcher.task.agoo.push.stat.PushStat
import com.r2.diablo.base.localstorage.DiablobaseLocalStorage.getDefaultInstance

/**
 * 启动程序，这里处理一些被外链拉起的逻辑
 */
class LaunchAndPullUpActivityHelper(activity: Activity) : AppStatusListener {

    private val mLaunchActivity: Activity = activity
    /**
     * Set once in handleOnCreate and reused by handleOnNewIntent, so the same APK link is given to
     * the resolver again on each new intent.
     */
    private var mPullUpUrlFromApk: String? = null
    private var mPullUpInfo: PullUpInfo? = null
    fun handleOnCreate(savedInstanceState: Bundle?, skipPrivacyPolicyDlg: Boolean) {
        mPullUpUrlFromApk = getPullUpUrlFromApk(mLaunchActivity)
        // The resolver gets the activity, and through it the current intent, plus the APK URL,
        // which is null on every launch after the first.
        mPullUpInfo = PullUpResolver.resolve(mLaunchActivity, mPullUpUrlFromApk)
        if (mPullUpUrlFromApk != null) {
            L.d("init#startup#mPullUpUrlFromApk - $mPullUpUrlFromApk")
        }
        startInitBizFlow()
    }

    fun handleOnDestroy() {
        getInstance().unregisterAppStatusListener(this)
    }

    private fun startInitBizFlow() {

        // Posting defers handleIntent. The isFinishing check skips it if the activity was finished
        // in the meantime.
        TaskExecutor.runTaskOnUiThread(object : Runnable {
            override fun run() {
                if (!mLaunchActivity.isFinishing) {
                    handleIntent()
                }
            }
        })
    }

    /**
     * 用于处理单例activity onNewIntent回调
     *
     * @param intent
     */
    fun handleOnNewIntent(intent: Intent?) {
        // The intent is replaced first so that the resolve on the next line reads the new intent
        // rather than the one the activity was started with.
        mLaunchActivity.intent = intent
        mPullUpInfo = PullUpResolver.resolve(mLaunchActivity, mPullUpUrlFromApk)
        TaskExecutor.runTaskOnUiThread(object : Runnable {
            override fun run() {
                if (!mLaunchActivity.isFinishing) {
                    handleIntent()
                }
            }
        })
    }

    private fun handleIntent() {
        L.d("init#launcher# handleIntent")
        // The url stays null when nothing was resolved.
        val url = if (mPullUpInfo != null) mPullUpInfo!!.url else null
        PushStat.statClick(url)
        val bundle: Bundle
        bundle = if (mPullUpInfo!!.intentExtras == null) {
            Bundle()
        } else {
            // When extras exist, the resolved bundle itself is reused, so the flag below is
            // written into PullUpInfo's own extras.
            mPullUpInfo!!.intentExtras!!
        }
        bundle.putBoolean("outside_pull_up", true)
        StartupFlow().process(
            BundleBuilder()
                .putString("url", url)
                .putBundle("params", bundle).create()
        )
        // If the app is not yet in the foreground, finishing is postponed until
        // onAppIntoForeground.
        if (getInstance().isAppForeground) {
            //如果app已经在前台了,则我们直接finish执行的activity
            mLaunchActivity.finish()
        } else {
            getInstance().registerAppStatusListener(this)
        }
    }


    companion object {
        /**
         * Key in the default local storage that records whether the APK pull-up link was already
         * read.
         */
        private const val KEY_LAUNCH_APK_PULLED_UP = "key_launch_apk_pulled_up"

        /**
         * 用于处理是否存在来自apk的pullup的情况
         *
         * @param context
         * @return
         */
        private fun getPullUpUrlFromApk(context: Context): String? {

            // The flag is stored before the read, so only the first call ever reads the APK. Later
            // launches get null even when that first read also returned null.
            return if (!getDefaultInstance()
                    .getBool(KEY_LAUNCH_APK_PULLED_UP, false)
            ) {
                getDefaultInstance().put(
                    KEY_LAUNCH_APK_PULLED_UP,
                    true
                )
                getPullUpUrlFromApkImpl(context)
            } else null

        }

        private fun getPullUpUrlFromApkImpl(context: Context): String? {
            // Reads from the installed APK file at the application's source directory.
            return ZipPackInfoHelper.readPullUpSrting(context.applicationInfo.sourceDir)
        }
    }

    override fun onAppIntoForeground() {
        // Posted to the UI thread, so unregistering and finishing happen on the same thread as
        // handleIntent.
        TaskExecutor.runTaskOnUiThread(object : Runnable {
            override fun run() {
                //移除监听，保证只被调用一次
                getInstance().unregisterAppStatusListener(this@LaunchAndPullUpActivityHelper)

                //直接finish到execute的activity
                mLaunchActivity.finish()
            }
        })
    }

    /**
     * Background events need no action; only entering the foreground triggers the pending finish.
     */
    override fun onAppIntoBackground() {}
}
