/*
 * Checks each requested permission first and answers granted, with no dialog, when all are already
 * held. Otherwise it registers a one-off result launcher on the ability's ComponentActivity,
 * launches the system request and answers from the user's choices. A context that is not a
 * ComponentActivity gets error -1.
 */
package com.r2.diablo.arch.ability.kit;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.alibaba.ability.callback.AbilityCallback;
import com.alibaba.ability.env.IAbilityContext;
import com.alibaba.ability.result.ErrorResult;
import com.alibaba.ability.result.FinishResult;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Requests the params' "permission" (or "permissions") from the page's activity, and answers
 * {"granted":true|false} once the user has chosen, at once when all are granted already.
 */
public class PermissionAbility {

    public void requestPermission(IAbilityContext context, JSONObject params, final AbilityCallback callback) {
        // A "permissions" array takes precedence over the single "permission" key; with neither
        // key present, the list holds one null.
        JSONArray list = params.getJSONArray("permissions");
        if (list == null) {
            list = new JSONArray();
            list.add(params.getString("permission"));
        }
        final String[] permissions = list.toArray(new String[0]);
        Context ctx = context.getAbilityEnv().getContext();
        // Starts false when there is no context or the list is empty, so an empty request is never
        // answered as granted from this check alone.
        boolean granted = ctx != null && permissions.length > 0;
        for (String permission : permissions) {
            // Any null entry or denied permission makes the result false: a granted CAMERA
            // followed by a null entry gives false.
            granted = granted && permission != null && ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.finishCallback(new FinishResult(result(true)));
        } else if (ctx instanceof ComponentActivity) {
            // One-slot holder, because the callback needs the launcher that register returns only
            // afterwards, and a lambda can capture only effectively final variables.
            final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
            // nanoTime makes each key distinct, so two pending requests never share a
            // registration.
            ActivityResultLauncher<String[]> request = ((ComponentActivity) ctx).getActivityResultRegistry().register(
                    "PermissionAbility" + System.nanoTime(), new ActivityResultContracts.RequestMultiplePermissions(),
                    (Map<String, Boolean> answers) -> {
                        // Unregistered after its single answer, so the registry stops holding the
                        // callback.
                        launcher[0].unregister();
                        // True only if some answer came back and none was false: {CAMERA:true,
                        // MIC:false} gives false, and an empty map also gives false.
                        callback.finishCallback(new FinishResult(result(!answers.isEmpty() && !answers.containsValue(false))));
                    });
            launcher[0] = request;
            request.launch(permissions);
        } else {
            callback.errorCallback(new ErrorResult(-1, "no activity to ask"));
        }
    }

    private static JSONObject result(boolean granted) {
        JSONObject json = new JSONObject();
        json.put("granted", granted);
        return json;
    }
}
