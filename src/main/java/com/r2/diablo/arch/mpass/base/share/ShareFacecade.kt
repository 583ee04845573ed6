package com.r2.diablo.arch.mpass.base.share

import android.app.Application
import android.content.Intent

/**
 * Shares text through the system share sheet.
 */
object ShareFacecade {

    @JvmStatic
    fun share(app: Application, content: String?) {
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content)
        app.startActivity(Intent.createChooser(send, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
