/*
 * Wraps the UCGameSdk default instance for game SDK init, login, logout, exit and SDK-rendered web
 * pages. ucSdkInit must run first: it stores the listener, registers the event receiver and starts
 * SDK init. SDK results then arrive as events on the receiver's @Subscribe handlers, which update
 * AccountInfo's sid, record Stat monitor events and pass outcomes to the listener. The other
 * methods build SDKParams and call the SDK, printing the exceptions they catch instead of
 * rethrowing them. openSdkWebView picks a page style by string; the column style turns an id into
 * an encoded page URL.
 */
package com.r2.diablo.arch.adapter.sdk

import android.app.Activity
import android.os.Bundle
import cn.gundam.sdk.shell.even.SDKEventReceiver
import cn.gundam.sdk.shell.even.Subscribe
import cn.gundam.sdk.shell.exception.AliLackActivityException
import cn.gundam.sdk.shell.exception.AliNotInitException
import cn.gundam.sdk.shell.open.ParamInfo
import cn.gundam.sdk.shell.open.UCOrientation
import cn.gundam.sdk.shell.param.SDKParams
import cn.uc.gamesdk.UCGameSdk
import com.r2.diablo.arch.biz.account.AccountInfo
import com.r2.diablo.arch.biz.stat.Stat
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade
import com.r2.diablo.arch.library.base.log.L
import java.net.URLEncoder
import kotlin.LazyThreadSafetyMode
import org.json.JSONException
import org.json.JSONObject

class SdkPlatform {

    companion object {
        /**
         * 普通 webview 打开方式
         */
        const val SDK_WEB_STYLE_NORMAL = "normal"

        /**
         * sdk 渲染的全屏 web
         */
        const val SDK_WEB_STYLE_FULL_SCREEN = "fullScreen"

        /**
         * sdk 渲染的的专栏 web
         */
        const val SDK_WEB_STYLE_SDK_COLUMN = "sdkColumn"

        /**
         * Created on first access under a lock, so concurrent first callers all get the same
         * SdkPlatform.
         */
        val instance: SdkPlatform by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SdkPlatform()
        }
    }


    /**
     * Set by ucSdkInit and read by the init and login handlers when their events fire. While it is
     * null, those handlers still log and record stats but notify no one.
     */
    var listener: SDKPlatformInitListener? = null

    private val sdkEventReceiver = object : SDKEventReceiver() {

         @Subscribe(event = 1)
         private fun onInitSucc() {
             L.i("gameSdk#onInitSucc")
             listener?.onInitSuccess()
         }

         @Subscribe(event = 2)
         private fun onInitFailed(data: String) {
             L.e("gameSdk#onInitFailed - " + data)
             listener?.onInitFailed(data)


             Stat.statMonitorEvent("sdk_init",
                 "login_failed", null, null)
         }

         @Subscribe(event = 4)
         private fun onLoginSucc(sid: String) {
             // The sid is saved to AccountInfo before the listener runs, so onLoginSuccess code
             // can already read it there.
             AccountInfo.instance.sid = sid
             L.i("gameSdk##onLoginSucc")
             listener?.onLoginSuccess(sid)

             Stat.statMonitorEvent("sdk_init",
                 "login_success", null, null)
         }

         @Subscribe(event = 5)
         private fun onLoginFailed(desc: String) {
             L.e("gameSdk#login failed,desc=$desc")
             listener?.onLoginFailed(desc)
         }

         @Subscribe(event = 13)
         private fun onLogoutSucc() {
             // Clearing sid mirrors onLoginSucc; the listener is not told about logout.
             AccountInfo.instance.sid = null
             L.i("gameSdk##onLogoutSucc")
             Stat.statMonitorEvent("sdk_init",
                 "logout_success", null, null)
         }

         @Subscribe(event = 14)
         private fun onLogoutFailed() {
             L.e("gameSdk#logout failed")
             Stat.statMonitorEvent("sdk_init",
                 "logout_failed", null, null)
         }

         @Subscribe(event = 15)
         private fun onExit(desc: String?) {
             L.e("gameSdk#onExit desc:" + desc)
             // Ends the whole app process right after logging, with no listener callback and no
             // stat event.
             android.os.Process.killProcess(android.os.Process.myPid())

         }

         @Subscribe(event = 16)
         private fun onExitCanceled(desc: String?) {
             // Only logged; the app keeps running.
             L.e("gameSdk#onExitCanceled desc:" + desc)

         }

         @Subscribe(event = 22)
         private fun onBridgeMessage(action: String, data: String?) {
             // Only the requestSystemShare action is handled. Any other action, or null or empty
             // data, does nothing.
             when (action) {
                 "requestSystemShare" -> {
                     if (!data.isNullOrEmpty()) {
                         try {
                             // For data {"content":"hi"} the bundle gets content "hi". optString
                             // does not throw when content is missing, so a notification is still
                             // sent. Malformed JSON throws and is swallowed below, so nothing is
                             // sent.
                             val shareContent = JSONObject(data).optString("content")
                             val bundle = Bundle().apply {
                                 this.putString("content", shareContent)
                             }
                             // Other components get the share text through the notify_share
                             // notification on the framework environment.
                             FrameworkFacade.getInstance().environment.sendNotification("notify_share",bundle)
                         }catch (e: Exception) {
                         }
                     }
                 }
             }
         }

         // Account switch requests are received but ignored.
         @Subscribe(event = 23)
         private fun onAccountSwitchRequest(sid : String?) {}


     }

    /**
     * sdk初始化
     */
    fun ucSdkInit(activity: Activity, listener: SDKPlatformInitListener) {
        // The listener is stored and the receiver registered before initSdk, so init result events
        // find both in place.
        this.listener = listener
        // 注册游戏的广播接收器
        UCGameSdk.defaultSdk().registerSDKEventReceiver(sdkEventReceiver)
        // 组装游戏信息
        val gameParams = ParamInfo()
        gameParams.gameId = 3112663
        // 设置横竖屏方向
        if ("landscape" == "landscape") {
            // Both sides of the comparison are the same literal, so this branch is always taken
            // and the portrait branch never runs.
            gameParams.setOrientation(UCOrientation.LANDSCAPE)
        } else if ("portrait" == "landscape") {
            gameParams.setOrientation(UCOrientation.PORTRAIT)
        }

        // 初始化 SDK
        val sdkParams = SDKParams()
        sdkParams.put("gameParams", gameParams)
        // 是否已在游戏内申请手机状态权限
        sdkParams.put("game_had_request_permission", false)
        try {
            UCGameSdk.defaultSdk().initSdk(activity, sdkParams)
            // The start stat is recorded only if initSdk returns without throwing. If it throws,
            // the exception is logged and this method records no stat and makes no listener call.
            Stat.statMonitorEvent("sdk_init",
                "start", null, null)
        } catch (e: Exception) {
            L.e(e)
        }
    }

    /**
     * sdk登录
     */
    fun sdkLogin(activity: Activity, sdkParams: SDKParams?) {
        // Only these two SDK exceptions are caught; any other exception reaches the caller. The
        // login outcome is handled by onLoginSucc or onLoginFailed.
        try {
            UCGameSdk.defaultSdk().login(activity, sdkParams)
        } catch (e: AliLackActivityException) {
            e.printStackTrace()
        } catch (e: AliNotInitException) {
            e.printStackTrace()
        }
    }

    /**
     * sdk退出登录
     */
    fun sdkLogout(activity: Activity, sdkParams: SDKParams?) {
        try {
            // Same pattern as sdkLogin; the outcome is handled by onLogoutSucc or onLogoutFailed.
            UCGameSdk.defaultSdk().logout(activity, sdkParams)
        } catch (e: AliLackActivityException) {
            e.printStackTrace()
        } catch (e: AliNotInitException) {
            e.printStackTrace()
        }
    }

    /**
     * 退出sdk服务
     */
    fun exitSdk(activity: Activity) {
        try {
            // Unlike login and logout, every Exception is caught here. SDK exit events are handled
            // by onExit, which kills the process, and by onExitCanceled.
            UCGameSdk.defaultSdk().exit(activity, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun openSdkWebView(activity: Activity?, url: String?, sdkWebStyle: String?) {
        // Returns silently for a null or finishing activity, an empty url or a null style, so none
        // of these reach the SDK.
        if (activity == null || activity.isFinishing) return

        if (url.isNullOrEmpty() || sdkWebStyle == null) return

        // Styles must match the companion constants exactly, including case; for example
        // "fullscreen" falls to else and opens nothing.
        when (sdkWebStyle) {
            // 普通的 web 打开方式
            SDK_WEB_STYLE_NORMAL -> {
                openNormalWebView(activity, url)
            }
            // sdk 渲染的全屏 web 打开方式
            SDK_WEB_STYLE_FULL_SCREEN -> {
                openSdkFullScreenWebView(activity, url)
            }
            // sdk 渲染的专栏 web 打开方式，url 为专栏 id
            SDK_WEB_STYLE_SDK_COLUMN -> {
                // For this style the url argument carries the column id, not a web address.
                openSdkColumnWebView(activity, url)
            }
            else -> {

            }
        }
    }

    /*
    * 普通的 web 打开方式
    * @param url 普通的 web 地址
    * */
    fun openNormalWebView(activity: Activity?, url: String?) {
        if (activity == null || activity.isFinishing) return

        if (url.isNullOrEmpty()) return

        val sdkParams = SDKParams()

        // The openSDKView action is the only param that differs from openSdkFullScreenWebView,
        // which sends showPage.
        sdkParams.put("action", "openSDKView")
        sdkParams.put("business", "displayFullWebPage")
        sdkParams.put("url", url)
        sdkParams.put("cancelable", true)
        try {
            UCGameSdk.defaultSdk().execute(activity, sdkParams)
        } catch (e: AliLackActivityException) {
            e.printStackTrace()
        } catch (e: AliNotInitException) {
            e.printStackTrace()
        }
    }

    /**
     * sdk 渲染的的专栏 web 打开方式
     * @param columnId 专栏的数字 id
     */
    fun openSdkColumnWebView(activity: Activity?, columnId: String?) {
        if (activity == null || activity.isFinishing) return

        if (columnId.isNullOrEmpty()) return

        // 构建sdk 专栏打开方式的 sdk params
        val sdkParams: SDKParams = buildOpenColumnSDKParams(columnId.toString())
        // Executes params whose url embeds the column id; the id is only checked for being
        // non-empty, not for being numeric.
        try {
            UCGameSdk.defaultSdk().execute(activity, sdkParams)
        } catch (e: AliLackActivityException) {
            e.printStackTrace()
        } catch (e: AliNotInitException) {
            e.printStackTrace()
        }
    }

    /**
     * openColumn 的 url builder
     * @param columnId 专栏的数字 id
     */
    private fun buildOpenColumnUrl(columnId: String): String {
        // Builds the page config. For columnId "123" it holds bizId "123", showType "page",
        // orientation 0, close true, an empty ex object and the title.
        val openColumnParams = JSONObject()
        try {
            openColumnParams.put("bizId", columnId)
            openColumnParams.put("title", "九游")
            openColumnParams.put("showType", "page")
            openColumnParams.put("orientation", 0)
            openColumnParams.put("close", true)
            openColumnParams.put("ex", JSONObject())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val paramStr = openColumnParams.toString()
        // The single-argument URLEncoder.encode uses the platform default charset. JSON
        // punctuation becomes escapes, e.g. { as %7B and " as %22, so the whole config travels as
        // one query parameter.
        return "http://www.9game.cn?sdk_param_str=" + URLEncoder.encode(paramStr)
    }

    /**
     * Produces the same action, business and cancelable values as openSdkFullScreenWebView; only
     * the generated url differs.
     */
    private fun buildOpenColumnSDKParams(columnId: String): SDKParams {
        // 构建 url
        val url: String = buildOpenColumnUrl(columnId)
        // 将 sdk 的打开专栏的参数，封装成 params 对象，用于调用 sdk 的 execute 方法
        val sdkParams = SDKParams()
        sdkParams.put("action", "showPage")
        sdkParams.put("business", "displayFullWebPage")
        sdkParams.put("url", url)
        sdkParams.put("cancelable", true)
        return sdkParams
    }

    /**
     * sdk 渲染的全屏 web 打开方式
     * @param url 普通的 web 地址
     */
    fun openSdkFullScreenWebView(activity: Activity?, url: String?) {
        if (activity == null || activity.isFinishing) return

        if (url.isNullOrEmpty()) return

        // Sends the caller's url unchanged with the showPage action, which the column path also
        // uses for its generated URL.
        val sdkParams = SDKParams()
        sdkParams.put("action", "showPage")
        sdkParams.put("business", "displayFullWebPage")
        sdkParams.put("url", url)
        sdkParams.put("cancelable", true)
        try {
            UCGameSdk.defaultSdk().execute(activity, sdkParams)
        } catch (e: AliLackActivityException) {
            e.printStackTrace()
        } catch (e: AliNotInitException) {
            e.printStackTrace()
        }
    }
}
