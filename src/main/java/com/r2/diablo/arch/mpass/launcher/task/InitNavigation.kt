package com.r2.diablo.arch.mpass.launcher.task

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.norrirel.superlaunch.task.TaggedTask
import com.r2.diablo.appbundle.AppBundleNavigation
import com.r2.diablo.arch.component.navigation.Navigation
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade
import com.r2.diablo.arch.componnent.gundamx.core.IResultListener
import com.r2.diablo.arch.componnent.gundamx.navigation.GundamNavigationAdapter
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings
import com.r2.diablo.arch.mpass.base.navi.PageRouterMapping
import com.r2.diablo.base.Diablobase
import com.r2.diablo.base.links.ktx.getLinks
import com.r2.diablo.base.links.ktx.linksSettings
import com.r2.diablo.base.links.DiablobaseLinks
import com.r2.diablo.arch.mpass.launcher.task.middleware.MiddlewareInstallInterface
import com.r2.diablo.framework.windvane.DiabloWebViewFragment
import com.r2.diablo.middleware.core.AabFramework
import com.r2.diablo.middleware.core.SplitConfiguration
import com.r2.diablo.middleware.installer.NGSplitDownloader

/**
 * 自定义路由配置，处理以 yzb://web.app.example/open? 及对应 http(s) 地址为前缀的路由
 */
class InitNavigation : TaggedTask("InitNavigation") {

    companion object {
        const val TAG = "InitNavigation"
    }

    override fun run() {
        // Host, schema and path here must match the AbsNavigationAdapter constants, since its URI
        // prefixes are built from them.
        Diablobase.getLinks().initialize(linksSettings {
            setHost("web.app.example")
            setSchema("yzb")
            setPath("open")
            setDebug(false)
            setLinksCallback(object : AbsNavigationAdapter() {
                override fun getSignKey(): String {
                    return ""
                }

                // A null url yields an empty string; any other url is returned unchanged.
                override fun buildBrowserUrl(url: String?): String {
                    if (url == null)
                        return ""
                    return url
                }

                @SuppressLint("DefaultLocale")
                override fun transformUnknownUri(uri: Uri?, params: Bundle?): Navigation.Action? {
                    // 对于直接使用 http(s):// 打开的链接，跳转至一个 WebView
                    if (uri == null) {
                        return null
                    }
                    var target = uri.toString()
                    val lowerCaseTarget = target.lowercase()
                    // Root-relative paths are rebuilt from their path and query parts and parsed
                    // into an action; an empty path falls through to HANDLED.
                    if (target.startsWith("/")) {
                        // 以 / 开头的路径交给 Navigation 解析
                        var query: String? = null
                        if (target.contains("?")) {
                            val parts =
                                target.split("\\?")
                                    .toTypedArray()
                            target = parts[0]
                            if (parts.size > 1) {
                                query = parts[1]
                            }
                        }
                        if (!TextUtils.isEmpty(target)) {
                            if (!TextUtils.isEmpty(query)) {
                                if (target.contains("?")) {
                                    target = "$target&$query"
                                } else {
                                    target = "$target?$query"
                                }
                            }
                            return Navigation.Action.parse(target, params)
                        }
                    } else if (lowerCaseTarget.startsWith("http://") || lowerCaseTarget.startsWith("https://")) {
                        var targetParams = params
                        // A fresh Bundle replaces null or the shared Bundle.EMPTY so the URL is
                        // never written into that shared instance; otherwise the caller's bundle
                        // receives the key.
                        if (params == null || params == Bundle.EMPTY) {
                            targetParams = Bundle()
                        }
                        targetParams!!.putString(DiabloWebViewFragment.URL, target)
                        return PageRouterMapping.WEB_PAGE.toAction(targetParams)
                    } else if (DiablobaseLinks.getInstance().matchSchemeWhiteList(target)) {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                            // NEW_TASK is required because the activity is started from the
                            // application context, not from an Activity.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            // If no activity can handle the intent, the exception is caught and
                            // the method still returns HANDLED.
                            EnvironmentSettings.getInstance().application.startActivity(intent)
                        } catch (e: Exception) {
                            // ignore
                        }
                    }
                    // Every URI not returned above, including schemes outside the whitelist, is
                    // reported as handled without further action.
                    return Navigation.Action.HANDLED
                }

                override fun unknownTarget(
                    targetClassName: String?,
                    bundle: Bundle?,
                    listener: Any?
                ): Boolean {
                    // 处理未知的 target，按类名通过 FrameworkFacade 的环境启动对应的 Fragment
                    try {
                        // A listener that is not an IResultListener makes this cast throw, which
                        // the catch absorbs.
                        val resultListener = listener as IResultListener?
                        if (resultListener == null) {
                            FrameworkFacade.getInstance().environment
                                .startFragment(targetClassName, bundle)
                        } else {
                            FrameworkFacade.getInstance().environment.startFragmentForResult(
                                targetClassName, bundle,
                                resultListener
                            )
                        }
                    } catch (e: Exception) {
                        // ignore
                    }
                    // Always reports the target as handled, even when starting the fragment
                    // failed.
                    return true
                }

                override fun finalTransform(originAction: Navigation.Action?): Navigation.Action {
                    // Delegates unchanged to the base adapter.
                    return super.finalTransform(originAction)
                }

                override fun defaultFallbackUrl(): Navigation.Action {
                    // No fallback page: unresolved navigation ends as HANDLED.
                    return Navigation.Action.HANDLED
                }
            })

            // Runs inside the linksSettings block, together with the setters above.
            PageRouterMapping.init()
        })
        // Initialized with the application context, using NGSplitDownloader for split downloads
        // and MiddlewareInstallInterface as the install callback class.
        AabFramework.init(EnvironmentSettings.getInstance().application,
            SplitConfiguration(NGSplitDownloader(), MiddlewareInstallInterface::class.java))
        AppBundleNavigation.init()
    }

    /**
     * Gives the adapter its URI prefixes; the run() subclass supplies the handling methods.
     */
    abstract class AbsNavigationAdapter : GundamNavigationAdapter() {

        companion object {
            const val SCHEMA = "yzb"
            const val HOST = "web.app.example"
            const val PATH = "open"
            const val URI_PREFIX_SCHEMA: String = "$SCHEMA://$HOST/$PATH?"
            const val URI_PREFIX_HTTP = "http://$HOST/$PATH?"
            const val URI_PREFIX_HTTPS = "https://$HOST/$PATH?"
        }

        override fun getUriPrefixs(): MutableList<String?> {
            // A new list on each call, in the order schema, http, https.
            val uriPrefixs: MutableList<String?> = ArrayList()
            uriPrefixs.add(URI_PREFIX_SCHEMA)
            uriPrefixs.add(URI_PREFIX_HTTP)
            uriPrefixs.add(URI_PREFIX_HTTPS)
            return uriPrefixs
        }

        override fun getUriPrefix(): String {
            // The custom-scheme form is the primary prefix.
            return URI_PREFIX_SCHEMA
        }
    }
}
