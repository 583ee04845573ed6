/*
 * A non-cancelable dialog that holds an UpgradeDialogView with its close control hidden, so the
 * user can act only through the view's upgrade button. show and dismiss log and swallow exceptions
 * from the base Dialog. dismissDialog reports whether a showing dialog was dismissed.
 */
package com.r2.diablo.appbundle.upgrade.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.r2.diablo.appbundle.upgrade.model.UpgradeInfo;
import com.r2.diablo.appbundle.upgrade.util.AfuLogger;

public class ForceUpgradeDialog extends Dialog {

    public ForceUpgradeDialog(Activity activity, UpgradeInfo upgradeInfo) {
        super(activity);
        Window window = getWindow();
        // Black at alpha 0x7f, roughly half opacity, behind the content.
        window.setBackgroundDrawable(new ColorDrawable(0x7f000000));
        // The back key cannot close the dialog.
        setCancelable(false);
        UpgradeDialogView dialogView = new UpgradeDialogView(activity);
        dialogView.hideClose();
        dialogView.setUpgradeInfo(upgradeInfo);
        setContentView(dialogView);
    }

    public boolean dismissDialog() {
        if (isShowing()) {
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            AfuLogger.w(e);
        }
    }

    @Override
    public void show() {
        try {
            super.show();
        } catch (Exception e) {
            AfuLogger.w(e);
        }
    }
}
