/*
 * Shows a confirmation activity that tells the user how many megabytes a split install still needs
 * to download. The user's choice goes to onUserConfirm or onUserCancel from the superclass. The
 * activity closes at once when the superclass parameter check fails, and a single flag makes the
 * two buttons mutually exclusive.
 */
package com.r2.diablo.middleware.core;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import java.text.DecimalFormat;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DefaultObtainUserConfirmationDialog extends ObtainUserConfirmationDialog {

    private boolean fromUserClick;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishing before setContentView means no UI is built for illegal start parameters.
        if (checkInternParametersIllegal()) {
            finish();
            return;
        }
        setContentView(R.layout.diablo_split_activity_obtain_user_confirmation);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width but only as tall as its content, on a transparent window, so the layout's own
        // background is what the user sees.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Touches outside the window do not close it, so the answer comes from the buttons.
        setFinishOnTouchOutside(false);

        TextView promptView = findViewById(R.id.user_conformation_tv);

        DecimalFormat df = new DecimalFormat("#.00");
        // Converts bytes to megabytes: 5,242,880 bytes gives 5.0, shown as 5.00; with the #.00
        // pattern a value below one, such as 0.5, shows as .50.
        double mbNum = getRealTotalBytesNeedToDownload() / 1024f / 1024f ;
        promptView.setText(String.format(getString(R.string.diablo_split_core_prompt_desc), df.format(mbNum)));

        findViewById(R.id.user_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons share this flag, so only the first tap on either one gets through
                // and confirm and cancel can never both fire.
                if (!fromUserClick) {
                    fromUserClick = true;
                    onUserConfirm();
                }
            }
        });

        findViewById(R.id.user_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!fromUserClick) {
                    fromUserClick = true;
                    onUserCancel();
                }
            }
        });
    }
}
