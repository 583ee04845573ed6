/*
 * Wraps the text in a plain-text ACTION_SEND intent and opens it through the system chooser.
 */
package com.r2.diablo.arch.mpass.base.share

import android.content.Context
import android.content.Intent

/**
 * The app's share: hands the text to the system's share sheet.
 */
object ShareFacecade {
    @JvmStatic
    fun share(context: Context, content: String?) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content ?: "")
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application, start the
        // chooser.
        context.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
