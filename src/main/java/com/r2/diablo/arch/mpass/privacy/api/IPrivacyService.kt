package com.r2.diablo.arch.mpass.privacy.api

import android.app.Activity

/**
 * Privacy-dialog service; as a LaunchTask it also exposes onInitialize.
 */
interface IPrivacyService : LaunchTask {

     /**
      * 隐私协议弹框是否可以显示
      */
     fun canShowPrivacy(): Boolean

     /**
      * check the privacy dialog
      */
     fun checkPrivacyDialog(activity: Activity?, check : () -> Unit)

     /**
      * set your own launch task
      */
     fun setLaunchAdapter(adapter: LaunchTask?)
}
