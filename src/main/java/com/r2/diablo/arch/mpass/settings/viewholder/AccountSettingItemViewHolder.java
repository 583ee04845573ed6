/*
 * Shows one setting as a row of radio buttons and turns the chosen option's boolean into the
 * presence or absence of a marker file at the external storage root. onBindItemData rebuilds the
 * buttons from the bound SettingItem, and the check listener maps a button back to its option by
 * comparing name hash codes, updating every option's selected flag, writing the file and showing
 * the chosen name in the preview. isAccountDebug lets other code read the flag back from that same
 * file.
 */
package com.r2.diablo.arch.mpass.settings.viewholder;

import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.r2.diablo.arch.component.hradapter.viewholder.ItemViewHolder;
import com.r2.diablo.arch.library.base.util.ToastUtil;
import com.r2.diablo.arch.mpass.base.R;
import com.r2.diablo.arch.mpass.settings.model.Option;
import com.r2.diablo.arch.mpass.settings.model.SettingItem;

import java.io.File;
import java.io.IOException;

/**
 * 如果需要debug账号，在sd的根目录下创建/accountTest。
 */
public class AccountSettingItemViewHolder extends ItemViewHolder<SettingItem<Object, Boolean>> {

    public static final int RES_ID = R.layout.layout_setting_net_host;

    private final TextView mTvName;
    private final RadioGroup mRgOptions;
    private final TextView mTvPreview;

    public AccountSettingItemViewHolder(View itemView) {
        super(itemView);
        mTvName = (TextView) $(R.id.tv_name);
        mRgOptions = (RadioGroup) $(R.id.rg_options);
        mTvPreview = (TextView) $(R.id.tv_preview);
        mRgOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // RadioGroup reports -1 when the check is cleared, which matches no option.
                if (checkedId == -1) {
                    return;
                }
                for (Option<Boolean> option : getData().options) {
                    // Button ids are the option names' hash codes, so options with equal names or
                    // colliding hashes would all be marked selected here.
                    if (option.name.hashCode() == checkedId) {
                        option.selected = true;
                        setAccountDebug(option.value);
                        setPreview(option);
                    } else {
                        option.selected = false;
                    }
                }
            }
        });
    }

    public static boolean isAccountDebug() {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(path + "/accountTest");
        return file.exists();
    }

    /**
     * True creates the file if absent and false deletes it if present; a failed create is shown as
     * a toast rather than thrown.
     */
    public static void setAccountDebug(boolean accountDebug) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(path + "/accountTest");
        if (accountDebug) {
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    ToastUtil.showToast(e.toString());
                }
            }
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    private void setPreview(Option<Boolean> option) {
        if (option != null) {
            mTvPreview.setText(String.valueOf(option.name));
            mTvPreview.setVisibility(View.VISIBLE);
        } else {
            mTvPreview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindItemData(SettingItem<Object, Boolean> data) {
        super.onBindItemData(data);
        mTvName.setText(data.name);
        // Old buttons are removed first so a recycled holder shows only the current item's
        // options; with no options the group stays empty.
        mRgOptions.removeAllViews();
        if (data.options == null || data.options.isEmpty()) {
            return;
        }
        for (int n = 0; n < data.options.size(); n++) {
            Option<Boolean> option = data.options.get(n);
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setId(option.name.hashCode());
            radioButton.setText(option.name);
            // The preview is set only for a selected option, so with none selected it keeps
            // whatever the holder showed before.
            radioButton.setChecked(option.selected);
            if (option.selected) {
                setPreview(option);
            }
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            mRgOptions.addView(radioButton, n, layoutParams);
        }
    }
}
