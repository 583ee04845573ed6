// Stand-in for the UC game SDK (not served by any registry). The SDK's sign-in service can't be had:
// sign-in here is a plain stand-in that hands back a new session id. Events reach the registered
// receivers as the SDK sends them (1 init ok, 4 login ok, 13 logout ok, 15 exit); login, logout and
// execute are refused with AliNotInitException until initSdk has run. execute() opens
// the SDK's web page (params "action" openSDKView or showPage, "url") as a web page of the app.
package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Bundle;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;

import com.r2.diablo.arch.mpass.base.navi.PageRouterMapping;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UCGameSdk {
    private static final UCGameSdk SDK = new UCGameSdk();
    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private volatile boolean initialized;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void initSdk(Activity activity, SDKParams params) {
        initialized = true;
        send(1);
    }

    public void login(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check(activity);
        checkInit();
        send(4, UUID.randomUUID().toString());
    }

    public void logout(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check(activity);
        checkInit();
        send(13);
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException {
        check(activity);
        send(15, "exit");
    }

    public void execute(Activity activity, SDKParams params)
            throws AliLackActivityException, AliNotInitException {
        check(activity);
        checkInit();
        Bundle bundle = new Bundle();
        bundle.putString("url", String.valueOf(params.get("url")));
        bundle.putString("from", String.valueOf(params.get("action")));
        PageRouterMapping.INSTANCE.getWEB_PAGE().jumpTo(bundle);
    }

    private void check(Activity activity) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
    }

    private void checkInit() throws AliNotInitException {
        if (!initialized) {
            throw new AliNotInitException();
        }
    }

    private void send(int event, Object... args) {
        for (SDKEventReceiver receiver : receivers) {
            receiver.post(event, args);
        }
    }
}
