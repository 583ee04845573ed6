// Stand-in for AbilityKit's com.taobao.android.abilitykit.AKAbilityEngine (not served by any
// registry). init() keeps the app's builders by key; an engine (one per page) adds its own, builds
// the ability of a call's key (its own first, then the app's; "openUrl" runs the open-URL hook),
// runs onExecuteWithData and returns its result; an unknown key gives the error result
// ERROR_NO_ABILITY. Each call is logged and reported to the UT hook.
package com.taobao.android.abilitykit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class AKAbilityEngine {
    public static final int ERROR_NO_ABILITY = 10001;
    public static final int ERROR_EXECUTE = 10002;

    private static volatile AKAbilityGlobalInitConfig globalConfig;

    private final Map<String, AKIBuilderAbility> abilities = new HashMap<>();
    private final DialogManager dialogManager = new DialogManager();

    public static void init(AKAbilityGlobalInitConfig config) {
        globalConfig = config;
    }

    public void registerAbility(String key, AKIBuilderAbility builder) {
        abilities.put(key, builder);
    }

    public DialogManager getDialogManager() {
        return dialogManager;
    }

    @SuppressWarnings("unchecked")
    public AKAbilityExecuteResult executeAbility(String key, AKBaseAbilityData data, AKAbilityRuntimeContext context,
                                                 AKIAbilityCallback callback) {
        AKAbilityGlobalInitConfig config = globalConfig;
        AKIBuilderAbility builder = abilities.get(key);
        if (builder == null && config != null) {
            builder = config.abilities.get(key);
        }
        if (config != null && config.debugLog != null) {
            config.debugLog.logd("AKAbilityEngine", "execute " + key, String.valueOf(data.getInputJson()));
        }
        if (config != null && config.utTracker != null) {
            Map<String, String> args = new HashMap<>();
            args.put("found", String.valueOf(builder != null));
            config.utTracker.trackCustomEvent("AbilityKit", 19999, key, args);
        }
        if ("openUrl".equals(key) && builder == null && config != null && config.openUrl != null) {
            boolean opened = config.openUrl.openUrl(context.getContext(), data.getString("url"));
            return opened ? new AKAbilityFinishedResult()
                    : new AKAbilityErrorResult(new AKAbilityError(ERROR_EXECUTE, "url not opened"), false);
        }
        if (builder == null) {
            return new AKAbilityErrorResult(new AKAbilityError(ERROR_NO_ABILITY, "no ability for " + key), false);
        }
        context.setAbilityEngine(this);
        try {
            return builder.build(null).onExecuteWithData(data, context, callback);
        } catch (RuntimeException e) {
            return new AKAbilityErrorResult(new AKAbilityError(ERROR_EXECUTE, String.valueOf(e)), false);
        }
    }

    /** The loading dialog that abilities show while they work (on an Activity only). */
    public static class DialogManager {
        private final Handler main = new Handler(Looper.getMainLooper());
        private ProgressDialog dialog;

        public void showLoading(final String text, final Context context) {
            main.post(() -> {
                if (context instanceof Activity && !((Activity) context).isFinishing()) {
                    hide();
                    dialog = ProgressDialog.show(context, null, text);
                }
            });
        }

        public void hideLoading() {
            main.post(this::hide);
        }

        private void hide() {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }
}
