/*
 * Wraps Android runtime permission requests for either an Activity or a Fragment host.
 * requestPermissionsIfNeed reports success at once when nothing is denied; otherwise it starts a
 * system request. The host must forward its onRequestPermissionsResult here. Success is reported
 * only when every grant result is granted. Otherwise a dialog lets the user cancel or open the app
 * settings page. All outcomes go to the optional PermissionRequestCallback.
 */
package com.r2.diablo.arch.mpass.base.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class PermissionHelper {

  companion object {
    private const val SDK_INT_REQUESTING_AT_RUNTIME = 23
  }

  interface PermissionRequestCallback {

    fun onPermissionRequestSuccess(permissions: Array<out String>?)

    fun onPermissionRequestCanceled(permissions: Array<out String>?)

    fun onWaitingForUserManualConfig()
  }

  /**
   * Always 0, so any permission result arriving with request code 0 is handled by this helper.
   */
  private var permissionRequestCode = 0

  private val context: Activity
  private val hostFragment: Fragment?
  private var callback: PermissionRequestCallback? = null

  constructor(context: Activity, callback: PermissionRequestCallback?) {
    this.context = context
    this.callback = callback
    this.hostFragment = null
  }

  constructor(fragment: Fragment, callback: PermissionRequestCallback?) {
    // Requires the fragment to be attached; activity!! throws otherwise.
    this.context = fragment.activity!!
    this.hostFragment = fragment
    this.callback = callback
  }

  fun requestPermissionsIfNeed(vararg permissions: String) {
    val lacksPermissions = queryLacksPermissions(*permissions)
    if (lacksPermissions.isNotEmpty()) {
      // Requests the full list passed in, not just the ones found lacking.
      requestPermissions(*permissions)
    } else {
      callbackRequestSuccess(permissions)
    }
  }

  fun lacksPermissions(vararg permissions: String): Boolean {
    return permissions.any { lacksPermission(it) }
  }

  private fun lacksPermission(permission: String): Boolean {
    // Below API 23 nothing counts as lacking, since permissions are granted at install.
    return Build.VERSION.SDK_INT >= SDK_INT_REQUESTING_AT_RUNTIME && ContextCompat.checkSelfPermission(
      context, permission
    ) == PackageManager.PERMISSION_DENIED
  }

  private fun queryLacksPermissions(vararg permissions: String): Array<String> {
    return permissions.filter { lacksPermission(it) }.toTypedArray()
  }

  private fun requestPermissions(vararg permissions: String) {
    // With a fragment host the result is delivered to the fragment; otherwise it goes to the
    // activity.
    hostFragment?.apply {
      requestPermissions(permissions, permissionRequestCode)
    } ?: ActivityCompat.requestPermissions(context, permissions, permissionRequestCode)
  }

  fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray?
  ) {
    if (requestCode == permissionRequestCode) {
      // A denial does not end the flow silently: the dialog decides between cancel and settings.
      if (checkPermissionGrantResult(permissions, grantResults)) {
        callbackRequestSuccess(permissions)
      } else {
        //拒绝权限后要给用户进行说明解释或者跳转到权限管理处。
        AlertDialog.Builder(context)
            .setCancelable(true)
            .setOnCancelListener { callbackRequestCanceled(permissions) }
            .setTitle("提示")
            .setMessage("获取权限失败，没有办法继续操作噢，请点击［确定］前往系统设置授权~")
            .setNegativeButton("取消") { dialog, _ ->
              dialog.dismiss()
              // Dismissing through the button or by cancelling the dialog reports the same
              // canceled outcome.
              callbackRequestCanceled(permissions)
            }
            .setPositiveButton("确定") { dialog, _ ->
              dialog.dismiss()
              // The user must grant the permission by hand in settings, so the callback is told to
              // wait rather than succeed.
              startAppSettings()
              callbackWaitingForUserManualConfig()
            }
            .create()
            .show()
      }
    }
  }

  /**
   * 检查权限申请结果
   */
  private fun checkPermissionGrantResult(
    permissions: Array<out String>?,
    grantResults: IntArray?
  ): Boolean {
    // Empty or mismatched arrays count as failure; Android delivers empty arrays when the request
    // is interrupted.
    if (permissions == null || grantResults == null || permissions.isEmpty() || permissions.size != grantResults.size) return false
    grantResults.forEach {
      if (it == PackageManager.PERMISSION_DENIED) {
        return false
      }
    }
    return true
  }

  /**
   * Returns true as soon as any one permission should show a rationale.
   */
  private fun shouldShowRequestPermissionRationale(vararg permissions: String): Boolean {
    for (permission in permissions) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
        return true
      }
    }
    return false
  }

  /**
   * 启动应用的设置
   */
  private fun startAppSettings() {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
      data = Uri.parse("package:${context.packageName}")
      // NEW_TASK lets the settings screen open as its own task.
      addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
    context.startActivity(intent)
  }


  /**
   * All callback helpers do nothing when no callback was given.
   */
  private fun callbackRequestSuccess(permissions: Array<out String>?) {
    callback?.onPermissionRequestSuccess(permissions)
  }

  private fun callbackRequestCanceled(permissions: Array<out String>?) {
    callback?.onPermissionRequestCanceled(permissions)
  }

  private fun callbackWaitingForUserManualConfig() {
    callback?.onWaitingForUserManualConfig()
  }
}
