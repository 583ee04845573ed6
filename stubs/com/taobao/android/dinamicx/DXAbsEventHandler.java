// Stand-in for DinamicX's com.taobao.android.dinamicx.DXAbsEventHandler (not served by any
// registry; no renderer here): a template's event handler type.
package com.taobao.android.dinamicx;

public abstract class DXAbsEventHandler {
    public abstract void handleEvent(Object event, Object[] args, Object runtimeContext);
}
