/*
 * Declares one compile-time string constant, the key for share notifications.
 */
package com.r2.diablo.arch.biz.notify

class NotifyDef {
    companion object{
        const val NOTIFY_SHARE = "notify_share"
    }
}
