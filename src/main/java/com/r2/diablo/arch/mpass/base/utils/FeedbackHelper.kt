/*
 * Builds the feedback page URL each time feedbackUrl is read. It appends fixed instance, version
 * and build parameters, then device and app values: device id, model, channel, CPU and, when
 * present, the utdid. Each value is URL-encoded as UTF-8. When encoding fails, only the stack
 * trace is printed and that parameter is left out.
 */
package com.r2.diablo.arch.mpass.base.utils

import android.os.Build
import android.text.TextUtils
import com.r2.diablo.arch.library.base.util.DeviceUtil
import com.r2.diablo.base.DiablobaseApp
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object FeedbackHelper {

    /**
     * Nothing is cached; every read rebuilds the string and queries the device again.
     */
    val feedbackUrl: String
        get() {
            val feedbackURL = StringBuffer()
            feedbackURL.append("https://feedback.example/feedback/index/index?instance=mobile_android_pp&pf=145")
            feedbackURL.append("&ve=" + "1.1.157") //version
            feedbackURL.append("&versionCode=" + "3")
            val diablobaseApp = DiablobaseApp.getInstance()
            try {
                feedbackURL.append("&imei=" + URLEncoder.encode(DeviceUtil.getDeviceIMEI(diablobaseApp.applicationContext), "utf-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            val mi = Build.MODEL
            try {
                feedbackURL.append("&mi=" + URLEncoder.encode(mi ?: "", "utf-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            val isp = ""
            // The carrier field is always sent as "isp:" with an empty value.
            feedbackURL.append("&cp=isp:$isp")

            // This catch is broader, so any failure reading the options or encoding the channel
            // drops only the bi parameter.
            try {
                val obab = DiablobaseApp.getInstance()
                val o = obab.options
                feedbackURL.append("&bi=" + URLEncoder.encode(o.channelId, "utf-8"))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            var cpu: String?
            try {
                cpu = DeviceUtil.getCpu()
                feedbackURL.append("&cu=" + URLEncoder.encode(cpu, "utf-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            val jb = 0
            // Always sends jb=0.
            feedbackURL.append("&jb=$jb")

            val oab = DiablobaseApp.getInstance()
            val ot = oab.options
            val sn = ot.utdid
            // The sn parameter is appended only when the utdid is non-empty.
            if (!TextUtils.isEmpty(sn)) {
                var encodeSn = sn
                try {
                    encodeSn = URLEncoder.encode(encodeSn ?: "", "utf-8")
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

                feedbackURL.append("&sn=$encodeSn")
            }
            feedbackURL.append("&checkversion=1")

            return feedbackURL.toString()
        }

}
