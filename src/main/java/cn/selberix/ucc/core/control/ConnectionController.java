/*
 * Routes incoming channel traffic. Data frames are decoded as UTF-8 JSON, and a "cmd" value of
 * "kickOff" reports a kick-off event and tells the state machine to kickOff. Anything else,
 * including undecodable input, is logged and reported as an unknown command together with the
 * offending text or exception. Request frames are never answered; they are only reported.
 */
package cn.selberix.ucc.core.control;

import cn.selberix.ucc.core.connect.StateMachine;
import cn.selberix.ucc.core.export.constants.StatConstants.EventNames;
import cn.selberix.ucc.core.export.constants.StatConstants.ModuleInfo2;
import cn.selberix.ucc.core.export.constants.StatConstants.ParamKeys;
import cn.selberix.ucc.core.export.listener.receive.ReceiveListener;
import cn.selberix.ucc.tools.log.LogDelegate;
import cn.selberix.ucc.tools.stat.RecyclableMapImp;
import cn.selberix.ucc.tools.stat.TraceReporter;

import java.nio.charset.Charset;

import org.json.JSONObject;

/**
 * 控制连接的断开
 */
public class ConnectionController implements ReceiveListener {

    private static final String TAG = "[ucc]ConnectionController";

    private final StateMachine connection;
    private final TraceReporter stats;

    public static final String CHANNEL_KEY = "CHANNEL";

    public ConnectionController(StateMachine connection, TraceReporter stats) {
        this.connection = connection;
        this.stats = stats;
    }

    @Override
    public void onReceiveData(byte[] data) {
        try {
            String jsonString = new String(data, Charset.forName("UTF-8"));
            JSONObject json = new JSONObject(jsonString);
            // optString returns an empty string when the key is absent, so the has check only
            // makes the intent explicit; any other command falls to the else branch.
            if (json.has("cmd") && "kickOff".equals(json.optString("cmd"))) {
                stats.report(ModuleInfo2.MODULE_NAME, EventNames.KICK_OFF);
                LogDelegate.warn(TAG, "收到互踢指令");
                connection.kickOff();
            } else {
                LogDelegate.error(TAG, "收到未知的指令 %s", jsonString);
                stats.report(ModuleInfo2.MODULE_NAME, EventNames.UNKNOWN_CMD, RecyclableMapImp.obtain().put2(ParamKeys.MESSAGE, jsonString));
            }
        } catch (Throwable e) {
            LogDelegate.errorWithThrowable(TAG, "解析异常", e);
            stats.report(ModuleInfo2.MODULE_NAME, EventNames.UNKNOWN_CMD, RecyclableMapImp.obtain().put2(ParamKeys.MESSAGE, "" + e));
        }
    }

    @Override
    public void onReceiveReq(String cmd, byte[] data) {
        LogDelegate.error(TAG, "收到服务端非法指令");
        stats.report(ModuleInfo2.MODULE_NAME, EventNames.UNKNOWN_CMD, RecyclableMapImp.obtain().put2(ParamKeys.MESSAGE, cmd));
    }

}
