/*
 * Builds a centered, translucent loading dialog from a layout and starts the frame animation in
 * its image when a window gains focus. createDialog keeps the new dialog in a static field, and
 * onWindowFocusChanged reads that field rather than this. As a result, the animation always runs
 * on the most recently created dialog.
 */
package cn.selberix.ieu.rnrp.gui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.annotation.Keep;

import com.r2.diablo.sdk.template.export.api.R;

@Keep
public class CustomProgressDialog extends Dialog {
    private Context context = null;
    private static CustomProgressDialog customProgressDialog = null;

    public CustomProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * This constructor leaves the context field null; only the one-argument constructor sets it.
     */
    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public static CustomProgressDialog createDialog(Context context) {
        customProgressDialog = new CustomProgressDialog(context, R.style.ieu_rnrp_dialog_translucent);
        customProgressDialog.setContentView(R.layout.ieu_rnrp_custome_loading);
        customProgressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        return customProgressDialog;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (customProgressDialog == null) {
            return;
        }

        ImageView imageView = (ImageView) customProgressDialog.findViewById(R.id.ieu_lottie_view);
        // The image's background must be an AnimationDrawable, otherwise this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
    }
}
