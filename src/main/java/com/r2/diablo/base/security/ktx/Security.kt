/*
 * Kotlin shortcuts for the security module. A Diablobase extension property returns
 * DiablobaseSecurity.getInstance() on every read, and securitySettings builds
 * DiablobaseSecuritySettings through a builder lambda.
 */
package com.r2.diablo.base.security.ktx

import com.r2.diablo.base.Diablobase
import com.r2.diablo.base.security.DiablobaseSecurity
import com.r2.diablo.base.security.DiablobaseSecuritySettings

/**
 * Unlike the perf and web view constants, this one is public.
 */
const val LIBRARY_NAME: String = "diablo-security-ktx"

/*
 * 获取 [DiablobaseSecurity] 的实例
 *
 **/
val Diablobase.security: DiablobaseSecurity get() = DiablobaseSecurity.getInstance()


/**
 * 生成 [DiablobaseSecuritySettings] 的 ktx 方法
 *
 */
fun securitySettings(init: DiablobaseSecuritySettings.Builder.() -> Unit): DiablobaseSecuritySettings {
    val builder = DiablobaseSecuritySettings.Builder()
    // The lambda configures the builder as its receiver, and build() then runs.
    builder.init()
    return builder.build()
}
