/*
 * Supplies a bridge set, the ucSDKAppKeySec string array and a BizStatHandler; every value may be
 * null.
 */
package com.norrirel.superlaunch

import com.r2.diablo.base.monitor.BizStatHandler
import com.r2.diablo.base.webview.handler.IWVBridgeSet

interface IWindvaneAdapter {
    val iWVBridgeSet: IWVBridgeSet?
    val ucSDKAppKeySec: Array<String>?
    val bizStatHandler: BizStatHandler?
}
