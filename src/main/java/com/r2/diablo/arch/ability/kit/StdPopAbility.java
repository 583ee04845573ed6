/*
 * All show methods share one path. Each supplies only a render that builds the pop-up's content
 * view, and show checks for an activity, picks the presenter, wires the dismiss event and returns
 * the pop id. changeSize finds a presenter from the ability environment's Context and the popId,
 * while close goes through the runtime context; both answer an error when nothing matches. A show
 * call's callback is used twice: finishCallback right after showing, then ongoingCallback when the
 * pop-up is dismissed. Every failure uses the same std-pop error code with a short reason.
 */
package com.r2.diablo.arch.ability.kit;

import android.app.Activity;
import android.taobao.windvane.webview.WVWebView;
import android.text.TextUtils;

import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.ExecutingResult;
import com.alibaba.ability.result.FinishResult;
import com.alibaba.fastjson.JSONObject;
import com.taobao.android.abilitykit.AKUIAbilityRuntimeContext;
import com.taobao.android.abilitykit.ability.pop.model.AKPopParams;
import com.taobao.android.abilitykit.ability.pop.presenter.AKBasePopPresenter;
import com.taobao.android.abilitykit.ability.pop.presenter.AKPopViewPresenter;
import com.taobao.android.abilitykit.ability.pop.presenter.AKPopWindowPresenter;
import com.taobao.android.abilitykit.ability.pop.render.IAKPopRender;
import com.taobao.android.dinamicx.DXRootView;

/**
 * Standard pop-ups over the page's activity, one per popId: a web page (showH5, the content's
 * "url") or a template (showDx, showOldDx, showUltron: a template view holding the content's
 * "data"). The pop-up is a view over the activity's content, or a PopupWindow when popConfig's
 * "useWindow" is true; back closes it. Showing answers {"popId":…}, closing answers "onDismiss"
 * later with the close data; changeSize and close act on the popId's pop-up (the last one without).
 */
public class StdPopAbility {

    public void showH5(IAbilityContext context, JSONObject params, AbilityCallback callback) {
        JSONObject content = params.getJSONObject("content");
        // A missing content object, or a missing or empty url, fails before anything is shown.
        final String url = content == null ? null : content.getString("url");
        if (TextUtils.isEmpty(url)) {
            callback.errorCallback(new ErrorResult(TAKAbilityErrorCode.ABILITY_ERROR_CODE_STD_POP_ERROR, "no url"));
            return;
        }
        // The web view is built only when the presenter renders, from the runtime context's
        // Context; url is final so the lambda can capture it.
        show(context, params, callback, (ctx, pop) -> {
            WVWebView webView = new WVWebView(ctx.getContext());
            webView.loadUrl(url);
            return webView;
        });
    }

    public void showDx(IAbilityContext context, JSONObject params, AbilityCallback callback) {
        // showDx, showOldDx and showUltron behave identically here: all three render a template
        // view from the content's data.
        show(context, params, callback, StdPopAbility::templateView);
    }

    public void showOldDx(IAbilityContext context, JSONObject params, AbilityCallback callback) {
        show(context, params, callback, StdPopAbility::templateView);
    }

    public void showUltron(IAbilityContext context, JSONObject params, AbilityCallback callback) {
        show(context, params, callback, StdPopAbility::templateView);
    }

    public void changeSize(IAbilityContext context, JSONObject params, AbilityCallback callback) {
        AKBasePopPresenter<?, ?> presenter = AKBasePopPresenter.getPopPresenter(
                context.getAbilityEnv().getContext(), params.getString("popId"));
        if (presenter == null) {
            callback.errorCallback(new ErrorResult(TAKAbilityErrorCode.ABILITY_ERROR_CODE_STD_POP_ERROR, "no pop"));
            return;
        }
        // getFloatValue gives 0 for a missing rate, and the rates are passed on unchecked.
        presenter.changeSize(params.getFloatValue("widthRate"), params.getFloatValue("heightRate"));
        callback.finishCallback(new FinishResult(new JSONObject()));
    }

    public void close(IAbilityContext context, JSONObject params, AbilityCallback callback) {
        AKUIAbilityRuntimeContext akContext = runtimeContext(context);
        // The data object goes along as the close data. dismissById returns false when no pop-up
        // matches, and that case, like a missing runtime context, becomes the "no pop" error.
        if (akContext == null || !AKBasePopPresenter.dismissById(akContext, params.getString("popId"),
                params.getJSONObject("data"))) {
            callback.errorCallback(new ErrorResult(TAKAbilityErrorCode.ABILITY_ERROR_CODE_STD_POP_ERROR, "no pop"));
            return;
        }
        callback.finishCallback(new FinishResult(new JSONObject()));
    }

    /**
     * params.content is the show call's content object; without a "data" entry, the view keeps the
     * data it was created with.
     */
    private static android.view.View templateView(AKUIAbilityRuntimeContext context, AKPopParams params) {
        DXRootView view = new DXRootView(context.getContext());
        JSONObject data = params.content.getJSONObject("data");
        if (data != null) {
            view.data = data;
        }
        return view;
    }

    private static AKUIAbilityRuntimeContext runtimeContext(IAbilityContext context) {
        // The user context must itself be an AKUIAbilityRuntimeContext; any other type counts as
        // absent.
        return context.getUserContext() instanceof AKUIAbilityRuntimeContext
                ? (AKUIAbilityRuntimeContext) context.getUserContext() : null;
    }

    private static void show(IAbilityContext context, JSONObject params, final AbilityCallback callback,
                             IAKPopRender<AKPopParams, AKUIAbilityRuntimeContext> render) {
        AKUIAbilityRuntimeContext akContext = runtimeContext(context);
        // Only an Activity context is accepted, so an application context fails here with "no
        // activity".
        if (akContext == null || !(akContext.getContext() instanceof Activity)) {
            callback.errorCallback(new ErrorResult(TAKAbilityErrorCode.ABILITY_ERROR_CODE_STD_POP_ERROR, "no activity"));
            return;
        }
        AKPopParams popParams = new AKPopParams(params);
        JSONObject config = params.getJSONObject("popConfig");
        AKBasePopPresenter<AKPopParams, AKUIAbilityRuntimeContext> presenter =
                config != null && config.getBooleanValue("useWindow")
                        ? new AKPopWindowPresenter<>() : new AKPopViewPresenter<>();
        // The render and the dismiss listener are set before show, so the presenter has both when
        // it builds and later closes the pop-up.
        presenter.setRender(render);
        // Dismissal answers later as "onDismiss" with the close data, or with an empty object when
        // none was given.
        presenter.setOnDismissListener(data -> callback.ongoingCallback(
                new ExecutingResult(data == null ? new JSONObject() : data, "onDismiss")));
        presenter.show(akContext, popParams, null, 0);
        JSONObject result = new JSONObject();
        // popId is read from popParams after show; pass it to changeSize or close to target this
        // pop-up.
        result.put("popId", popParams.popId);
        callback.finishCallback(new FinishResult(result));
    }
}
