/*
 * Debug page for afu dynamic updates: shows origin and installed version details, lets a debug
 * build trigger checks, url downloads or a local-apk preload, and prints incoming progress
 * messages. Actions go out as IpcMsgBroker messages or by starting the preload service directly.
 * Results come back through the registered notification and the AfuPreloadHelper listener, both
 * feeding addMessage. onInitView has to run after inflation because it looks up every widget; the
 * preload listener it adds is removed in onDestroy, and a url in the arguments starts a download
 * at once.
 */
package com.r2.diablo.appbundle.upgrade.afu;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.r2.diablo.appbundle.upgrade.R;
import com.r2.diablo.appbundle.upgrade.ipc.IpcMsgBroker;
import com.r2.diablo.appbundle.upgrade.model.UpgradeInfo;
import com.r2.diablo.appbundle.upgrade.model.UpgradeMsg;
import com.r2.diablo.appbundle.upgrade.model.UpgradeTypeInfo;
import com.r2.diablo.appbundle.upgrade.util.AfuLogger;
import com.r2.diablo.appbundle.upgrade.util.PackageUtil;
import com.r2.diablo.appbundle.upgrade.util.UpgradeUtil;
import com.r2.diablo.arch.component.navigation.BundleUtil;
import com.r2.diablo.arch.componnent.gundamx.core.BaseFragment;
import com.r2.diablo.arch.componnent.gundamx.core.FrameworkFacade;
import com.r2.diablo.arch.componnent.gundamx.core.Notification;
import com.r2.diablo.arch.componnent.gundamx.core.tools.BundleBuilder;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.base.DiablobaseApp;
import com.taobao.orange.OrangeConfig;

import java.io.File;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import alnevik.afu.core.AfuBaseApplication;
import alnevik.afu.core.preload.AfuPreloadHelper;
import alnevik.afu.core.preload.AfuPreloadService;
import alnevik.afu.core.utils.FileUtils;
import alnevik.afu.core.version.VersionUtils;

/**
 * Afu 动态更新功能调试页面
 */
public class TestAfuFragment extends BaseFragment implements AfuPreloadHelper.PreloadListener {

    public TextView mTextMsg;
    public View rootView;
    public EditText mEditPath;
    public EditText mEditUrl;
    public EditText mEditTitle;
    public EditText mEditSubTitle;
    public EditText mEditJumpUrl;
    public EditText mEtTid;
    public ScrollView mScrollView;
    /**
     * Argument key whose value, when present, starts downloadByUrl as soon as the view is built.
     */
    public static final String KEY_URL = "url";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_afu_test, container, false);
        onInitView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AfuPreloadHelper.getInstance(getContext()).removeListener(this);
    }

    @Override
    public Class getHostActivity() {
        // Hosts the page in whatever activity is current, read from the framework environment.
        return FrameworkFacade.getInstance().getEnvironment().getCurrentActivity().getClass();
    }

    public void onInitView() {

        mTextMsg = rootView.findViewById(R.id.text_message);
        mEditPath = rootView.findViewById(R.id.edit_path);
        // Prefills the path box with app-debug.apk in the app's external files directory, the
        // default source for the local preload button.
        File apkFile = new File(EnvironmentSettings.getInstance().getApplication().getApplicationContext().getExternalFilesDir(null),"app-debug.apk");
        mEditPath.setText(apkFile.getAbsolutePath());
        mEditUrl = rootView.findViewById(R.id.edit_url);
        mEditTitle = rootView.findViewById(R.id.edit_afu_title);
        mEditSubTitle = rootView.findViewById(R.id.edit_afu_subtitle);
        mEditJumpUrl = rootView.findViewById(R.id.edit_afu_url);
        mScrollView = rootView.findViewById(R.id.scroll);

        View testActionArea = rootView.findViewById(R.id.area_test_action);
        // Buttons get click handlers only when the app options are debug; otherwise the whole
        // action area is hidden.
        if (DiablobaseApp.getInstance().getOptions().isDebug()) {
            testActionArea.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.btn_clear).setOnClickListener(this);
            rootView.findViewById(R.id.btn_force_update).setOnClickListener(this);
            rootView.findViewById(R.id.btn_update_url).setOnClickListener(this);
            rootView.findViewById(R.id.btn_update_path).setOnClickListener(this);
        } else {
            testActionArea.setVisibility(View.GONE);
        }
        String ovn = null;
        int ovc = 0;
        String vn = null;
        int vc = 0;
        String baseline = null;
        String diabloBaseline = null;

        // Version details are gathered best-effort: a failure is logged and any value not yet read
        // stays null or 0 in the label.
        try {
            ovn = ((AfuBaseApplication) EnvironmentSettings.getInstance().getApplication()).getOriginVersionName();
            ovc = ((AfuBaseApplication) EnvironmentSettings.getInstance().getApplication()).getOriginVersionCode();
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), PackageManager.GET_META_DATA);
            vn = packageInfo.versionName;
            vc = packageInfo.versionCode;
            baseline = VersionUtils.getBaselineOrNull(packageInfo);
            diabloBaseline = PackageUtil.getDiabloBaselineNoThrow(packageInfo);
        } catch (Exception e) {
            AfuLogger.w(e);
        }

        ((TextView) rootView.findViewById(R.id.text_current_version)).setText("ovn=" + ovn
                + ", ovc=" + ovc
                + ", baseline=" + baseline
                + "\nvn=" + vn
                + ", vc=" + vc
                + ", diablo_baseline=" + diabloBaseline);

        // 我只接收特定页面的回调消息
        getEnvironment().registerNotification("check_afu_dynamic_update_message", this);
        // Registers this fragment for preload callbacks; onDestroy removes it.
        AfuPreloadHelper.getInstance(getContext()).addListener(this);

        //检查跳转URL。定向更新的功能
        final String url = BundleUtil.getString(getBundleArguments(),KEY_URL);

        //定向跳转处理
        if (!TextUtils.isEmpty(url)){
            downloadByUrl(url);
        }
    }



    public void downloadByUrl(String url){
        UpgradeInfo upgradeInfo = new UpgradeInfo();
        upgradeInfo.setUpgrade(true);
        UpgradeTypeInfo info = new UpgradeTypeInfo();
        info.setType("AFU");
        UpgradeMsg msg = new UpgradeMsg();
        // An empty argument falls back to the text in the url box.
        if (TextUtils.isEmpty(url)) {
            url = mEditUrl.getText().toString();
        }
        msg.setUrl(url);
        msg.setTitle(mEditTitle.getText().toString());
        msg.setSubtitle(mEditSubTitle.getText().toString());
        msg.setUrl(mEditJumpUrl.getText().toString());
        info.setInfo(msg);
        upgradeInfo.setUpgradeInfo(info);

        // 尝试取版本号
        Pattern pattern = Pattern.compile("\\d+(\\.\\d+){3}");
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()){
            upgradeInfo.setVersionName(matcher.group(0));
        }

        upgradeInfo.setDownloadUrl(url);
        // The baseline read from the installed package is attached, then the info is sent as a
        // parcelable with the test_download_dynamic_update_version message.
        upgradeInfo.setAfuBaseline(VersionUtils.getBaselineOrNull(PackageUtil.getPackageInfo(getContext())));
        IpcMsgBroker.sendMessage("test_download_dynamic_update_version",new BundleBuilder().putParcelable("upgrade_info",upgradeInfo).create());
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Force update sends a check request flagged is_force_update; the url button downloads
        // from the url box and clear empties the log.
        if (i == R.id.btn_force_update) {
            // check version
            IpcMsgBroker.sendMessage("check_new_dynamic_update_version", new BundleBuilder()
                    .putBoolean("is_force_update", true)
                    .create());
        } else if (i == R.id.btn_update_url) {
            //Afu增量更新
            downloadByUrl(mEditUrl.getText().toString());
        } else if (i == R.id.btn_clear) {
            if (mTextMsg != null) {
                mTextMsg.setText(null);
            }
        } else if (i == R.id.btn_update_path) {
            //Afu增量更新
            String path = mEditPath.getText().toString();
            File apkFile = new File(path);
            // The local apk is used only if the path is non-empty and the file exists and is
            // readable; it is copied to the download file UpgradeUtil derives for it and the
            // preload service runs on the copy, with any failure printed.
            if (!TextUtils.isEmpty(path) && apkFile.exists() && apkFile.canRead()) {
                try {
                    File afuFile = UpgradeUtil.getDownloadFile(apkFile);

                    FileUtils.copyFile(apkFile,afuFile);
                    AfuPreloadService.startPreloadService(EnvironmentSettings.getInstance().getApplication(),afuFile.getAbsolutePath());
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else {
                // An unusable path is replaced with a default so the user can try again.
                mEditPath.setText("/sdcard/app-debug.apk");
            }

        }
    }

    @Override
    public void onNotify(Notification notification) {
        super.onNotify(notification);
        // Notifications without a bundle are ignored; otherwise the "message" string is prepended
        // to the log.
        Bundle msgBundle = notification != null ? notification.bundleData : null;
        if (msgBundle != null) {
            String msg = msgBundle.getString("message");
            addMessage(msg);
        }
    }

    @Override
    public void onAfuPreloadServiceConnected() {
        // On connect, only an already completed preload is announced; the other progress callbacks
        // below do nothing here.
        if (AfuPreloadHelper.getInstance(getContext()).isCompleted()){
            addMessage("Afu preload is already completed.");
        }
    }

    @Override
    public void onAfuPreloadMessage(String message) {
        addMessage(message);
    }

    @Override
    public void onAfuPreloadStep(String path, int step, int count) {

    }

    @Override
    public void onAfuPreloadStart(String path) {

    }

    @Override
    public void onAfuPreloadComplete(String path) {

    }

    @Override
    public void onAfuPreloadFailed(String path, int errCode, String error) {

    }

    private void addMessage(final String msg) {
        if (mScrollView != null) {
            // Posting to the scroll view moves the update onto its UI thread, so callbacks from
            // any thread can call this; new text goes on top with a blank line, e.g. "b" after "a"
            // shows b, a blank line, then a.
            mScrollView.post(new Runnable() {
                @Override
                public void run() {
                    if (mTextMsg != null) {
                        StringBuilder stringBuilder = new StringBuilder(msg);
                        stringBuilder.append("\n\n");
                        stringBuilder.append(mTextMsg.getText());
                        mTextMsg.setText(stringBuilder);
                    }
                }
            });
        }
    }

    /**
     * 获取订制配置参数
     */
    private void showConfig(String group) {
        // Nothing is shown without the message view or with an empty group name; a group with no
        // configs shows "config is empty".
        if (mTextMsg == null || TextUtils.isEmpty(group)) {
            return;
        }
        String msg = "config is empty";
        Map<String, String> configs = OrangeConfig.getInstance().getConfigs(group);
        if (configs != null && !configs.isEmpty()) {
            msg = configs.toString();
        }
        mTextMsg.setText(msg);
    }
}
