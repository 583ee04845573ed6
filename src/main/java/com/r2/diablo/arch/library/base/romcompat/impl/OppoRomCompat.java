/*
 * Adds Oppo's storage-cleaning page to the actions handled by BaseRomCompat. startRomActivity
 * first lets the base class try, and only when that returns false does it build an intent,
 * choosing the target package by ROM version.
 */
package com.r2.diablo.arch.library.base.romcompat.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.r2.diablo.arch.library.base.romcompat.RomCompat;
import com.r2.diablo.arch.library.base.romcompat.RomUtil;

/**
 * OPPO rom compat.
 */
public class OppoRomCompat extends BaseRomCompat {


    /**
     * OPPO 操作流.
     * <p>
     * 于 {@link OppoRomCompat#startRomActivity(android.content.Context, String, Bundle, RomCompat.StartRomActivityCallback)} 中继续验证 action
     */
    @Override
    public String[] getSupportedActions() {
        return new String[]{ACTION_CLEAN_DEVICE_STORAGE, ACTION_APP_USAGE_SETTING, ACTION_OPEN_FLOATING};
    }

    /**
     * Oppo 的操作流进行跳转.
     * <p>
     * 先使用 {@link BaseRomCompat} 中实现的启动流
     */
    @Override
    public boolean startRomActivity(@NonNull Context context, @NonNull String action, @Nullable Bundle extra, @Nullable RomCompat.StartRomActivityCallback callback) {
        // A true result means the base class has already handled the action.
        if (super.startRomActivity(context, action, extra, callback)) {
            return true;
        }

        String version = RomUtil.getVersion();
        Intent intent = null;
        switch (action) {
            case ACTION_CLEAN_DEVICE_STORAGE:
                intent = new Intent();
                // When created through RomCompatResolver, the version has matched V3.x or V5.x:
                // "V5.2" picks the phonemanager page and "V3.0" picks the safecenter page.
                if (version.contains("5.")) {
                    intent.setClassName("com.coloros.phonemanager", "com.coloros.phonemanager.clear.ClearTrashActivity");
                    intent.setAction("com.oppo.cleandroid.ui.ClearMainActivity");
                } else {
                    intent.setClassName("com.coloros.safecenter", "com.coloros.safecenter.clear.ClearTrashActivity");
                    intent.setAction("com.oppo.cleandroid.ui.ClearMainActivity");
                }
                break;
            default:
                break;
        }
        // Extras are copied only when an intent was built.
        if (intent != null && extra != null) {
            intent.putExtras(extra);
        }
        // For any other action the intent stays null, so startActivity reports failure through the
        // callback. The method returns false even when a launch was attempted; the outcome arrives
        // through the callback.
        this.startActivity(context, intent, callback);
        return false;
    }
}
