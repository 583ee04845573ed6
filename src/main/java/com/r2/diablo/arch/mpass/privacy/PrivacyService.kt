/*
 * Consent is a boolean in DiablobaseLocalStorage and canShowPrivacy is its negation;
 * checkPrivacyDialog either runs the caller's continuation at once or shows a dialog that must be
 * answered. The launch task passed to setLaunchAdapter is held here and run by onInitialize, which
 * the agree button calls before the continuation.
 */
package com.r2.diablo.arch.mpass.privacy

import android.app.Activity
import android.app.AlertDialog
import com.r2.diablo.arch.mpass.launcher.R
import com.r2.diablo.arch.mpass.privacy.api.IPrivacyService
import com.r2.diablo.arch.mpass.privacy.api.LaunchTask
import com.r2.diablo.base.localstorage.DiablobaseLocalStorage

/**
 * The consent gate: until the user has agreed, the launcher shows a consent dialog and the launch
 * adapter (the privacy-gated app delegate) is held back; agreeing stores the consent and runs it.
 */
class PrivacyService : IPrivacyService {

    private var launchAdapter: LaunchTask? = null

    private fun hasAgreed(): Boolean =
        DiablobaseLocalStorage.getDefaultInstance().getBool(KEY_PRIVACY_AGREED, false)

    override fun canShowPrivacy(): Boolean = !hasAgreed()

    override fun checkPrivacyDialog(activity: Activity?, check: () -> Unit) {
        if (!canShowPrivacy()) {
            check()
            return
        }
        // With consent still needed but no live activity to host the dialog, neither the
        // continuation nor the launch task runs.
        if (activity == null || activity.isFinishing) {
            return
        }
        // setCancelable(false) keeps back presses and outside taps from closing it, so one of the
        // two buttons must be chosen; disagreeing finishes the whole task affinity.
        AlertDialog.Builder(activity)
            .setTitle(R.string.privacy_title)
            .setMessage(R.string.privacy_message)
            .setCancelable(false)
            .setPositiveButton(R.string.privacy_agree) { _, _ ->
                DiablobaseLocalStorage.getDefaultInstance().put(KEY_PRIVACY_AGREED, true)
                // Consent is stored first, then the held launch task runs ahead of the
                // continuation; with no adapter set, onInitialize does nothing.
                onInitialize()
                check()
            }
            .setNegativeButton(R.string.privacy_disagree) { _, _ -> activity.finishAffinity() }
            .show()
    }

    override fun setLaunchAdapter(adapter: LaunchTask?) {
        launchAdapter = adapter
    }

    override fun onInitialize() {
        launchAdapter?.onInitialize()
    }

    companion object {
        private const val KEY_PRIVACY_AGREED = "key_privacy_agreed"
    }
}
