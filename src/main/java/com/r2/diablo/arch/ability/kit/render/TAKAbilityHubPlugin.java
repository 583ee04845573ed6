/*
 * execute refreshes the page-bound registrations and builds a UI runtime context from the plugin's
 * context and web view. It then parses the parameter string and runs the action through the
 * plugin's own engine. Final results go back at once through reply. An executing result leaves the
 * reply to the callback held by the engine. The IAbilityBridgeSource methods give the page
 * abilities this engine and page data read from the web view's bridge source.
 */
package com.r2.diablo.arch.ability.kit.render;

import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVResult;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.ability.kit.DiabloBizLogAbility;
import com.r2.diablo.arch.ability.kit.DiabloEventAbility;
import com.r2.diablo.arch.ability.kit.DiabloMtopAbility;
import com.r2.diablo.arch.ability.kit.IAbilityBridgeSource;
import com.r2.diablo.arch.ability.kit.diablo.DiabloAbilityAccountInfo;
import com.r2.diablo.arch.ability.kit.diablo.DiabloAbilityAvailableMethod;
import com.r2.diablo.arch.ability.kit.diablo.DiabloAbilityBackIntercept;
import com.r2.diablo.arch.ability.kit.diablo.DiabloAbilityBindThirdApp;
import com.r2.diablo.arch.ability.kit.diablo.DiabloAbilityBizAcLog;
import com.r2.diablo.arch.ability.kit.diablo.DiabloAbilityBizErrorLog;
import com.r2.diablo.arch.ability.kit.diablo.DiabloAbilityBizLog;
import com.r2.diablo.arch.ability.kit.diablo.DiabloAbilityBizUtLog;
import com.r2.diablo.arch.ability.kit.diablo.DiabloAbilityClientInfo;
import com.r2.diablo.arch.ability.kit.diablo.DiabloAbilityCloseWindow;
import com.r2.diablo.arch.ability.kit.diablo.DiabloAbilityGetEnv;
import com.r2.diablo.arch.ability.kit.diablo.DiabloAbilityGoBack;
import com.r2.diablo.arch.componnent.gundamx.core.BundleWrapper;
import com.r2.diablo.arch.mpass.base.stat.BizLogPage;
import com.r2.diablo.atlog.BizLogContext;
import com.r2.diablo.base.webview.DiabloUCWebView;
import com.r2.diablo.base.webview.IWVBridgeSource;
import com.taobao.android.abilitykit.AKAbilityEngine;
import com.taobao.android.abilitykit.AKAbilityErrorResult;
import com.taobao.android.abilitykit.AKAbilityExecuteResult;
import com.taobao.android.abilitykit.AKAbilityExecutingResult;
import com.taobao.android.abilitykit.AKAbilityFinishedErrorResult;
import com.taobao.android.abilitykit.AKBaseAbilityData;
import com.taobao.android.abilitykit.AKUIAbilityRuntimeContext;

/**
 * The WindVane plugin "AbilityHub": a page calls an ability by its key (the action) with its input
 * JSON ({"params":{...}}, with "callback" when it waits for a later result). The page's engine
 * knows the app's abilities (TAKAbilityEngineWrapper) and the page's own ones, which act on the
 * calling page: DiabloEvent, DiabloMtop, DiabloBizLog and the WindVane-bridge abilities. The
 * result goes back as {"ret":"HY_SUCCESS","type":callback type,"result":{...}}; an error result, or
 * one of type "failure", as HY_FAILED.
 */
public class TAKAbilityHubPlugin extends WVApiPlugin implements IAbilityBridgeSource {

    /**
     * One engine per plugin instance, created with the plugin, so registrations made here are not
     * shared with other plugin instances.
     */
    private final AKAbilityEngine engine = new AKAbilityEngine();

    @Override
    public boolean execute(String action, String params, final WVCallBackContext callback) {
        // Runs on every call and registers the same keys each time. The builders receive this
        // plugin, so the abilities built from them reach the page through it.
        registerPageAbilities();
        AKUIAbilityRuntimeContext context = new AKUIAbilityRuntimeContext();
        context.setContext(mContext);
        // The web view becomes the context's view only when it is an Android View. Otherwise the
        // view stays null, and view-based abilities cannot find a root from it.
        context.setView(mWebView instanceof View ? (View) mWebView : null);
        // An empty or null parameter string becomes an empty object. Any other string is parsed as
        // a JSON object, and parse failures are not caught here.
        JSONObject input = TextUtils.isEmpty(params) ? new JSONObject() : JSON.parseObject(params);
        // The action is both the engine lookup key and the data's name. The lambda is the route by
        // which a later result, tagged with its callback type, reaches the page.
        AKAbilityExecuteResult result = engine.executeAbility(action, new AKBaseAbilityData(action, input), context,
                (type, later) -> reply(callback, type, later));
        // An executing result means the outcome will arrive through the callback, so no reply is
        // sent now. Every other result, error ones included, is answered immediately with a null
        // type.
        if (!(result instanceof AKAbilityExecutingResult)) {
            reply(callback, null, result);
        }
        // Always true, so the bridge treats the action as handled even when the ability failed.
        // The failure is reported in the reply instead.
        return true;
    }

    /**
     * Failure is decided by either the result class or the callback type. A finished result
     * delivered with type "failure" is therefore still sent as an error, and both paths carry the
     * same type and result fields.
     */
    private static void reply(WVCallBackContext callback, String type, AKAbilityExecuteResult result) {
        boolean failed = result instanceof AKAbilityErrorResult || result instanceof AKAbilityFinishedErrorResult
                || "failure".equals(type);
        WVResult wvResult = new WVResult(failed ? WVResult.FAIL : WVResult.SUCCESS);
        wvResult.addData("type", type);
        wvResult.addData("result", result.getResult());
        if (failed) {
            callback.error(wvResult);
        } else {
            callback.success(wvResult);
        }
    }

    private void registerPageAbilities() {
        // The event, Mtop and biz-log abilities are each registered twice, under their numeric
        // constant as a string and under their plain name. A page can therefore call each of them
        // by either key.
        engine.registerAbility(String.valueOf(DiabloEventAbility.DIABLOEVENT), new DiabloEventAbility.Builder(this));
        engine.registerAbility("DiabloEvent", new DiabloEventAbility.Builder(this));
        engine.registerAbility(String.valueOf(DiabloMtopAbility.DIABLOMTOP), new DiabloMtopAbility.Builder(this));
        engine.registerAbility("DiabloMtop", new DiabloMtopAbility.Builder(this));
        engine.registerAbility(String.valueOf(DiabloBizLogAbility.DIABLOBIZLOG), new DiabloBizLogAbility.Builder(this));
        engine.registerAbility("DiabloBizLog", new DiabloBizLogAbility.Builder(this));
        engine.registerAbility(DiabloAbilityAccountInfo.API_NAME, new DiabloAbilityAccountInfo.Builder(this));
        engine.registerAbility(DiabloAbilityAvailableMethod.API_NAME, new DiabloAbilityAvailableMethod.Builder(this));
        engine.registerAbility(DiabloAbilityBackIntercept.API_NAME, new DiabloAbilityBackIntercept.Builder(this));
        engine.registerAbility(DiabloAbilityBindThirdApp.API_NAME, new DiabloAbilityBindThirdApp.Builder(this));
        engine.registerAbility(DiabloAbilityBizAcLog.API_NAME, new DiabloAbilityBizAcLog.Builder(this));
        engine.registerAbility(DiabloAbilityBizErrorLog.API_NAME, new DiabloAbilityBizErrorLog.Builder(this));
        engine.registerAbility(DiabloAbilityBizLog.API_NAME, new DiabloAbilityBizLog.Builder(this));
        engine.registerAbility(DiabloAbilityBizUtLog.API_NAME, new DiabloAbilityBizUtLog.Builder(this));
        engine.registerAbility(DiabloAbilityClientInfo.API_NAME, new DiabloAbilityClientInfo.Builder(this));
        engine.registerAbility(DiabloAbilityCloseWindow.API_NAME, new DiabloAbilityCloseWindow.Builder(this));
        engine.registerAbility(DiabloAbilityGetEnv.API_NAME, new DiabloAbilityGetEnv.Builder(this));
        engine.registerAbility(DiabloAbilityGoBack.API_NAME, new DiabloAbilityGoBack.Builder(this));
    }

    @Override
    public BundleWrapper getBizLogPageBundleWrapper() {
        // Returns an empty wrapper when there is no bridge source or the source has no bundle, so
        // callers always get a non-null object.
        BundleWrapper wrapper = new BundleWrapper();
        IWVBridgeSource source = getBridgeSource();
        if (source != null && source.getSourceBundle() != null) {
            wrapper.setSourceBundle(source.getSourceBundle());
        }
        return wrapper;
    }

    @Override
    public AKAbilityEngine getAbilityEngine() {
        return engine;
    }

    @Override
    public String getPageSpm() {
        // Taken from the global BizLogContext rather than from this page's web view.
        return BizLogContext.get().getAppId();
    }

    @Override
    public IWVBridgeSource getBridgeSource() {
        // Only a DiabloUCWebView supplies a bridge source. Any other web view, or none, gives
        // null, which the two page-data methods allow for.
        return mWebView instanceof DiabloUCWebView ? ((DiabloUCWebView) mWebView).getWVBridgeSource() : null;
    }

    @Override
    public String getPageName() {
        IWVBridgeSource source = getBridgeSource();
        // Null unless the bridge source is also a BizLogPage.
        return source instanceof BizLogPage ? ((BizLogPage) source).getPageName() : null;
    }
}
