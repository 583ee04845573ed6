// Stand-in for DinamicX's com.taobao.android.dinamicx.expression.parser.DXAbsDinamicDataParser (not
// served by any registry; no renderer here): a template expression function type.
package com.taobao.android.dinamicx.expression.parser;

public abstract class DXAbsDinamicDataParser {
    public abstract Object evalWithArgs(Object[] args, Object runtimeContext);
}
