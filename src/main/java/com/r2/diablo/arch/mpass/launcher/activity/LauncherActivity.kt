/*
 * Activity that hands every lifecycle step to LaunchAndPullUpActivityHelper; its own job is
 * deciding when the helper's create step runs, gated on the privacy service found through Axis.
 */
package com.r2.diablo.arch.mpass.launcher.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.r2.diablo.arch.componnent.axis.Axis
import com.r2.diablo.arch.mpass.launcher.startup.LaunchAndPullUpActivityHelper
import com.r2.diablo.arch.mpass.privacy.api.IPrivacyService

/**
 * The app's entry (launcher icon, pull-up links, notifications): once the privacy service lets it
 * through, the helper opens the pull-up page or Home and finishes this activity.
 */
class LauncherActivity : Activity() {

    private val helper = LaunchAndPullUpActivityHelper(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Axis may have no IPrivacyService bound; the launch then goes on at once with false as
        // the helper's second argument, while the consent path passes true.
        val privacyService = Axis.getService(IPrivacyService::class.java)
        if (privacyService == null) {
            helper.handleOnCreate(savedInstanceState, false)
        } else {
            // The callback runs right away when consent is already stored, or later when the user
            // agrees; savedInstanceState is captured for that later call.
            privacyService.checkPrivacyDialog(this) { helper.handleOnCreate(savedInstanceState, true) }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        helper.handleOnNewIntent(intent)
    }

    override fun onDestroy() {
        helper.handleOnDestroy()
        super.onDestroy()
    }
}
