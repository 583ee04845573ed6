/*
 * Process-wide holder of launch settings, filled in by a single init call. Until init runs, the
 * fields keep their declared defaults, and these differ from init's: onApmOnFinishedTimeOut is 0
 * here but becomes 2000 when init is called without that argument.
 */
package com.norrirel.superlaunch

import com.norrirel.superlaunch.stat.SuperLaunchMonitorAdapter
import com.r2.diablo.base.perf.PerformanceSettings
import com.r2.diablo.base.security.DiablobaseSecuritySettings

object LauncherParam {
    var startTime: Long? = 0
    var windvaneAdapter: IWindvaneAdapter? = null
    var superLaunchMonitorAdapter: SuperLaunchMonitorAdapter? = null
    var diablobaseSecuritySettings: DiablobaseSecuritySettings? = null
    var apmSettings: PerformanceSettings? = null
    var rpBizId: String? = null
    var onApmOnFinishedTimeOut: Int = 0
    var isChoreographer = false
    /**
     * Every field is assigned, so a second call resets each setting not passed again to its
     * default, clearing the adapters and settings to null.
     */
    fun init(
        startTime: Long? = 0,
        diablobaseSecuritySettings: DiablobaseSecuritySettings? = null,
        windvaneAdapter: IWindvaneAdapter? = null,
        superLaunchMonitorAdapter: SuperLaunchMonitorAdapter? = null,
        apmSettings: PerformanceSettings? = null,
        rpBizId: String? = null,
        isChoreographer: Boolean = false,
        onApmOnFinishedTimeOut: Int = 2000,
    ) {
        this.startTime = startTime
        this.diablobaseSecuritySettings = diablobaseSecuritySettings
        this.windvaneAdapter = windvaneAdapter
        this.superLaunchMonitorAdapter = superLaunchMonitorAdapter
        this.apmSettings = apmSettings
        this.rpBizId = rpBizId
        this.isChoreographer = isChoreographer
        this.onApmOnFinishedTimeOut = onApmOnFinishedTimeOut
    }
}
