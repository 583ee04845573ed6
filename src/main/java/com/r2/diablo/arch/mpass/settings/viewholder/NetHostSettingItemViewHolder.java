/*
 * Shows one NGHost as a row of environment radio buttons and switches that host's environment when
 * a button is picked. onBindItemData builds the buttons from the item's options, and the check
 * listener finds the option by name hash code, calls setEnv on the target and shows the host's
 * resulting address in the preview. For MTOP_SERVICE the chosen mode is also passed to DevTool,
 * the helper NGHost consults for its default mode in debug builds.
 */
package com.r2.diablo.arch.mpass.settings.viewholder;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.r2.diablo.arch.component.hradapter.viewholder.ItemViewHolder;
import com.r2.diablo.arch.mpass.base.R;
import com.r2.diablo.arch.mpass.settings.DevTool;
import com.r2.diablo.arch.mpass.settings.Prefs;
import com.r2.diablo.arch.mpass.settings.host.NGEnv;
import com.r2.diablo.arch.mpass.settings.host.NGHost;
import com.r2.diablo.arch.mpass.settings.model.Option;
import com.r2.diablo.arch.mpass.settings.model.SettingItem;

public class NetHostSettingItemViewHolder extends ItemViewHolder<SettingItem<NGHost, NGEnv>> {

    public static final int RES_ID = R.layout.layout_setting_net_host;

    private final TextView mTvName;
    private final RadioGroup mRgOptions;
    private final TextView mTvPreview;

    public NetHostSettingItemViewHolder(View itemView) {
        super(itemView);
        mTvName = (TextView) $(R.id.tv_name);
        mRgOptions = (RadioGroup) $(R.id.rg_options);
        mTvPreview = (TextView) $(R.id.tv_preview);
        mRgOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == -1) {
                    return;
                }
                for (Option<NGEnv> option : getData().options) {
                    if (option.name.hashCode() == checkedId) {
                        option.selected = true;
                        // setEnv ignores an environment without a host, in which case the preview
                        // below still shows the old address.
                        getData().target.setEnv(option.value);
                        if (getData().target == NGHost.MTOP_SERVICE) {
                            DevTool.setEnvMode(option.value.getMode());
                        }
                        setPreview(option);
                    } else {
                        option.selected = false;
                    }
                }
            }
        });
    }

    private void setPreview(Option<NGEnv> option) {
        if (option != null) {
            // Shows the target's host rather than anything from the option, so it reflects
            // whichever environment the host actually ended up in.
            mTvPreview.setText(String.valueOf(getData().target.getHost()));
            mTvPreview.setVisibility(View.VISIBLE);
        } else {
            mTvPreview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindItemData(SettingItem<NGHost, NGEnv> data) {
        super.onBindItemData(data);
        mTvName.setText(data.name);
        // Cleared before rebuilding so a recycled holder keeps no buttons from an earlier item.
        mRgOptions.removeAllViews();
        if (data.options == null || data.options.isEmpty()) {
            return;
        }
        for (int n = 0; n < data.options.size(); n++) {
            Option<NGEnv> option = data.options.get(n);
            RadioButton radioButton = new RadioButton(getContext());
            radioButton.setId(option.name.hashCode());
            // The TEST label appends the saved "debug_daily_mode" value, default 1, so a name "N"
            // shows as "N1"; the id still comes from the plain name, so the listener's hash match
            // is unaffected.
            if (option.value == NGEnv.TEST) {
                int dailyMode = Prefs.main().get("debug_daily_mode", 1);
                radioButton.setText(option.name + dailyMode);
            } else {
                radioButton.setText(option.name);
            }
            radioButton.setChecked(option.selected);
            if (option.selected) {
                setPreview(option);
            }
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            mRgOptions.addView(radioButton, n, layoutParams);
        }
    }
}
