/*
 * Kotlin shortcuts for the performance module. A Diablobase extension property returns
 * DiablobasePerformance.getInstance() on every read, and perfSettings builds PerformanceSettings
 * through a builder lambda.
 */
package com.r2.diablo.base.perf.ktx

import com.r2.diablo.base.Diablobase
import com.r2.diablo.base.perf.DiablobasePerformance
import com.r2.diablo.base.perf.PerformanceSettings

private const val LIBRARY_NAME: String = "diablo-perf-ktx"

/*
 * 获取 [DiablobasePerformance] 的实例
 **/
val Diablobase.perf: DiablobasePerformance
    get() = DiablobasePerformance.getInstance()


/*
 * 生成 [PerformanceSettings] 的 ktx 方法
 *
 **/
fun perfSettings(init: PerformanceSettings.Builder.() -> Unit): PerformanceSettings {
    val builder = PerformanceSettings.Builder()
    // The lambda configures the new builder as its receiver before build() runs.
    builder.init()
    return builder.build()
}
