/*
 * Shows a developer settings screen. A RecyclerView lists one row per host from
 * NGHost.HOST_CONFIG, with an option for every environment that host is configured for, and
 * buttons switch all rows to one environment at once. The two test buttons first write their
 * domain into NGHost.MTOP_SERVICE under NGEnv.TEST and record the daily mode and domain in
 * Prefs.main(); the online and prepare buttons change only the selection. Other buttons open a
 * test page and copy this device's utdid to the clipboard. inflateView must run before selcetNgEv
 * can do anything, since it creates the adapter.
 */
package com.r2.diablo.arch.mpass.settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.r2.diablo.arch.component.hradapter.RecyclerViewAdapter;
import com.r2.diablo.arch.component.hradapter.model.TypeEntry;
import com.r2.diablo.arch.component.hradapter.model.TypeItem;
import com.r2.diablo.arch.component.hradapter.viewholder.ItemViewHolderFactory;
import com.r2.diablo.arch.component.wirelessguard.SecurityUtil;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.arch.library.base.util.ToastUtil;
import com.r2.diablo.arch.mpass.base.R;
import com.r2.diablo.arch.mpass.base.fragment.BizBaseFragment;
import com.r2.diablo.arch.mpass.base.navi.PageRouterMapping;
import com.r2.diablo.arch.mpass.settings.host.NGEnv;
import com.r2.diablo.arch.mpass.settings.host.NGHost;
import com.r2.diablo.arch.mpass.settings.model.Option;
import com.r2.diablo.arch.mpass.settings.model.SettingItem;
import com.r2.diablo.arch.mpass.settings.viewholder.NetHostSettingItemViewHolder;
import com.r2.diablo.base.DiablobaseApp;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * "开发者"页面
 */
public class DevSettingFragment extends BizBaseFragment {

    private static final String DAILY1_MTOP_DOMAIN = "acs.waptest1.example";
    private static final String DAILY2_MTOP_DOMAIN = "acs-m.waptest2.example";

    private RecyclerView mRecyclerView;
    private RecyclerViewAdapter<TypeItem> mAdapter;

    private Button mBtnOnline;
    private Button mBtnTest;

    @Nullable
    @Override
    public String getPageName() {
        return null;
    }

    @Nullable
    @Override
    public String getModuleName() {
        return null;
    }

    @Override
    public int getResLayoutId() {
        return R.layout.fragment_dev_settings;
    }

    @Override
    public void inflateView(@NonNull LayoutInflater inflater, @Nullable View container) {
        mRecyclerView = (RecyclerView) $(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // No item animator, so rows rebind in place when selcetNgEv refreshes the whole list.
        mRecyclerView.setItemAnimator(null);
        // The view type comes from each item's own getItemType, and only type 0 is registered,
        // bound to NetHostSettingItemViewHolder.
        ItemViewHolderFactory<TypeItem> viewHolderFactory = new ItemViewHolderFactory<>(new ItemViewHolderFactory.PositionToViewTypeConverter<TypeItem>() {
            @Override
            public int convert(List<TypeItem> dataList, int position) {
                return dataList.get(position).getItemType();
            }
        });
        viewHolderFactory.add(0, NetHostSettingItemViewHolder.RES_ID, NetHostSettingItemViewHolder.class);
        mAdapter = new RecyclerViewAdapter<>(getContext(), viewHolderFactory);
        mRecyclerView.setAdapter(mAdapter);

        $(R.id.btn_open_test_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PageRouterMapping.INSTANCE.getTEST_HOME().jumpTo();
            }
        });

        Button utdidBtn = (Button) $(R.id.btn_utdid);
        // The utdid is read once here; the button label and the copied text both use this captured
        // value.
        final String utdid = DiablobaseApp.getInstance().getOptions().getUtdid();
        utdidBtn.setText("本机utdid:" + utdid + " - 点击复制");
        utdidBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("utdid", utdid);
                clipboard.setPrimaryClip(clip);
                ToastUtil.showToast("已复制");
            }
        });
        Button versionBtn = (Button) $(R.id.btn_version_code);
        versionBtn.setText("v_code：3");

        mBtnOnline = (Button) $(R.id.btn_online);
        mBtnOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Online and prepare leave the saved debug_daily keys as an earlier test click
                // left them.
                selcetNgEv(NGEnv.ONLINE);
            }
        });

        mBtnTest = (Button) $(R.id.btn_test);
        mBtnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both test buttons select NGEnv.TEST and differ only in the domain and in the
                // mode number, 1 or 2, saved under debug_daily_mode and debug_daily_mtop_domain,
                // so the last click wins. The map entry is replaced before the selection changes.
                // Prefs.put uses apply, so these values reach disk asynchronously.
                NGHost.MTOP_SERVICE.put(NGEnv.TEST,DAILY1_MTOP_DOMAIN);
                selcetNgEv(NGEnv.TEST);
                Prefs.main().put("debug_daily_mode",1);
                Prefs.main().put("debug_daily_mtop_domain",DAILY1_MTOP_DOMAIN);
            }
        });

        $(R.id.btn_test2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NGHost.MTOP_SERVICE.put(NGEnv.TEST,DAILY2_MTOP_DOMAIN);
                selcetNgEv(NGEnv.TEST);
                Prefs.main().put("debug_daily_mode",2);
                Prefs.main().put("debug_daily_mtop_domain",DAILY2_MTOP_DOMAIN);
            }
        });

        $(R.id.btn_pre).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selcetNgEv(NGEnv.PREPARE);
            }
        });

        // Rows are added once, after the adapter has been set on the RecyclerView.
        initSettings();
    }

    private static String getApkSignature(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = pi.signatures;

            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").
                    generateCertificate(new ByteArrayInputStream(signatures[0].toByteArray()));

            StringBuffer buffer = new StringBuffer();
            buffer.append(cert.getPublicKey().toString()).append(cert.getSerialNumber().toString());
            return SecurityUtil.md5(buffer.toString());

        } catch (Exception e) {
            L.e(e);
            return "";
        }
    }

    private List<TypeItem> getNetSettings() {
        List<TypeItem> list = new ArrayList<>();
        // Each host becomes one row whose options follow the iteration order of its config map,
        // and an option starts selected when its env is the host's current env. The target is
        // assigned inside the entry loop, so a host with an empty config gets a row with no
        // options and no target set here.
        for (NGHost ngHost : NGHost.HOST_CONFIG) {
            SettingItem<NGHost, NGEnv> settingItem = new SettingItem<>(ngHost.getName());
            for (Map.Entry<NGEnv, String> entry : ngHost.getConfig().entrySet
                    ()) {
                settingItem.target = ngHost;
                settingItem.options.add(new Option(entry.getKey().getAlias(), entry.getKey(), entry.getKey() == ngHost.getEnv()));
            }
            list.add(TypeEntry.toEntry(settingItem));
        }
        return list;
    }

    /**
     * Options are compared by reference, which for enum constants is the same as equality; an
     * empty list gives false.
     */
    private boolean hasNgEvOptions(NGEnv env, List<Option<NGEnv>> options) {
        for (Option<NGEnv> curOption : options) {
            if (curOption.value == env) {
                return true;
            }
        }
        return false;
    }

    private void initSettings() {
        mAdapter.addAll(getNetSettings());
    }

    /**
     * Only the selected flags of the row models change here. Rows whose host has no option for the
     * chosen env keep their current selection; in the others only the matching option is selected.
     * Example: choosing PREPARE leaves a host configured only for ONLINE and TEST untouched.
     * notifyDataSetChanged then rebinds every row. Before inflateView the adapter is null and the
     * call does nothing.
     */
    private void selcetNgEv(NGEnv ngEv) {
        if (mAdapter != null) {
            for (TypeItem typeItem : mAdapter.getDataList()) {
                // This unchecked cast relies on every row being a SettingItem<NGHost, NGEnv> built by
                // getNetSettings.
                SettingItem<NGHost, NGEnv> settingItem = (SettingItem<NGHost, NGEnv>) typeItem.getEntry();
                if (hasNgEvOptions(ngEv, settingItem.options)) {
                    for (Option<NGEnv> option : settingItem.options) {
                        if (option.value instanceof NGEnv) {
                            if (option.value == ngEv) {
                                option.selected = true;
                            } else {
                                option.selected = false;
                            }
                        }
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

}
