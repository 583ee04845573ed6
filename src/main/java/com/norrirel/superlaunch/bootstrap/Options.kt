/*
 * Holds launch settings: process name, package name and a task provider.
 */
package com.norrirel.superlaunch.bootstrap

import com.norrirel.superlaunch.provider.LauncherProvider

class Options {

    var processName: String? = null

    var provider: LauncherProvider? = null

    var packageName: String? = null

}
