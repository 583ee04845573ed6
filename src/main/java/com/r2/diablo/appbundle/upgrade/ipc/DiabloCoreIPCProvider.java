/*
 * Empty ARanger provider subclass whose class name is the component the main-process ProcessPipe
 * connects to.
 */
package com.r2.diablo.appbundle.upgrade.ipc;

import com.taobao.aranger.core.ipc.provider.ARangerProvider;

public class DiabloCoreIPCProvider extends ARangerProvider {
}
