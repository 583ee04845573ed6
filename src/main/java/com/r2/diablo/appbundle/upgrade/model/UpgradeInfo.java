/*
 * Describes one upgrade offer. It records whether an upgrade exists, holds type and prompt details
 * in a nested UpgradeTypeInfo, and stores the package and download fields. The isValid* checks
 * combine three things: the upgrade flag, the presence of the nested info, and either a download
 * URL or split details. Some checks also match a type string: AFU, FORCE, POP_UP or APP_BUNDLE.
 * Derived getters are marked serialize = false, so fastjson leaves them out of JSON output.
 * Instances also travel as a Parcelable, so writeToParcel and the Parcel constructor must handle
 * fields in the same order.
 */
package com.r2.diablo.appbundle.upgrade.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;

public class UpgradeInfo implements Parcelable {

    private boolean upgrade;
    /**
     * The nested type details. When this is null, every isValid* check and both show checks return
     * false, and the derived pop and type getters return null.
     */
    private UpgradeTypeInfo upgradeInfo;

    private String notice;
    private String downloadUrl;
    private String packageName;
    private String appName;
    private String buildId;

    private String afuBaseline;
    private long size;
    private String md5;

    private String versionCode;
    private String versionName;

    private String packageType;

    private long publishTime;

    /**
     * Local download state. It is not part of the offer data, but it is still written to the
     * parcel.
     */
    private boolean isDownloaded;

    public UpgradeInfo() {
    }

    public String getAfuBaseline() {
        return afuBaseline;
    }

    public String getAppName() {
        return appName;
    }

    public String getBuildId() {
        return buildId;
    }


    public String getDownloadUrl() {
        return downloadUrl;
    }


    public String getMd5() {
        return md5;
    }


    public String getNotice() {
        return notice;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPackageType() {
        return packageType;
    }

    /**
     * Returns the same notice text. It is excluded from JSON so that the notice is not emitted a
     * second time under a pop name.
     */
    @JSONField(serialize = false)
    public String getPopDesc() {
        return notice;
    }

    @JSONField(serialize = false)
    public String getPopHeaderImage() {
        // Both the nested object and its info are null-checked, so a partial response yields null
        // instead of throwing.
        if (upgradeInfo != null && upgradeInfo.getInfo() != null) {
            return upgradeInfo.getInfo().getImageUrl();
        }
        return null;
    }

    @JSONField(serialize = false)
    public String getPopTitle() {
        if (upgradeInfo != null && upgradeInfo.getInfo() != null) {
            return upgradeInfo.getInfo().getTitle();
        }
        return null;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public long getSize() {
        return size;
    }

    @JSONField(serialize = false)
    public String getType() {
        // Null when no nested info exists. Otherwise it is the raw type string the isValid* checks
        // compare against.
        return upgradeInfo == null ? null : upgradeInfo.getType();
    }

    public UpgradeTypeInfo getUpgradeInfo() {
        return upgradeInfo;
    }


    public String getVersionCode() {
        return versionCode;
    }


    public String getVersionName() {
        return versionName;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }


    public boolean isUpgrade() {
        return upgrade;
    }

    /**
     * 是否是一个有效的更新
     *
     * @return true - yes, false - no
     */
    @JSONField(serialize = false)
    public boolean isValid() {
        // Needs all three conditions. For example, upgrade = true with nested info present but
        // downloadUrl "" gives false.
        return upgrade && upgradeInfo != null && !TextUtils.isEmpty(downloadUrl);
    }

    @JSONField(serialize = false)
    public boolean isValidAfu() {
        // TextUtils.equals is null-safe, so a null type gives false rather than an exception.
        return isValid() && TextUtils.equals("AFU", upgradeInfo.getType());
    }

    @JSONField(serialize = false)
    public boolean isValidAppBundle() {
        // Unlike isValid, this check does not require a download URL. It requires non-empty split
        // details instead.
        return upgrade && upgradeInfo != null && !TextUtils.isEmpty(upgradeInfo.getSplitDetails());
    }

    @JSONField(serialize = false)
    public boolean isValidAppBundleUpgrade() {
        // A valid app bundle whose type is "APP_BUNDLE".
        return isValidAppBundle() && TextUtils.equals("APP_BUNDLE", upgradeInfo.getType());
    }

    @JSONField(serialize = false)
    public boolean isValidForce() {
        // A valid offer whose type is "FORCE".
        return isValid() && TextUtils.equals("FORCE", upgradeInfo.getType());
    }

    @JSONField(serialize = false)
    public boolean isValidPop() {
        // A valid offer whose type is "POP_UP".
        return isValid() && TextUtils.equals("POP_UP", upgradeInfo.getType());
    }

    public void setAfuBaseline(String afuBaseline) {
        this.afuBaseline = afuBaseline;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPackageType(String packageType) {
        this.packageType = packageType;
    }


    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }


    public void setSize(long size) {
        this.size = size;
    }

    public void setUpgrade(boolean upgrade) {
        this.upgrade = upgrade;
    }

    public void setUpgradeInfo(UpgradeTypeInfo upgradeInfo) {
        this.upgradeInfo = upgradeInfo;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    /**
     * 是否每次都要弹更新提示
     *
     * @return true - yes, false - no
     */
    @JSONField(serialize = false)
    public boolean showEveryTime() {
        // Compares the nested interval with EVERY. A null or different interval gives false, so
        // both this and showOnce can be false at the same time.
        return upgradeInfo != null && TextUtils.equals(upgradeInfo.getInterval(), UpgradeInterval.EVERY);
    }

    /**
     * 是否只弹一次更新提示
     *
     * @return true - yes, false - no
     */
    @JSONField(serialize = false)
    public boolean showOnce() {
        // Compares the nested interval with ONCE. A null or different interval gives false.
        return upgradeInfo != null && TextUtils.equals(upgradeInfo.getInterval(), UpgradeInterval.ONCE);
    }

    @Override
    public String toString() {
        // Leaves notice and publishTime out of the text.
        return "UpgradeInfo{" +
                "upgrade=" + upgrade +
                ", typeInfo=" + upgradeInfo +
                ", downloadUrl='" + downloadUrl + '\'' +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", buildId='" + buildId + '\'' +
                ", afuBaseline='" + afuBaseline + '\'' +
                ", size=" + size +
                ", md5='" + md5 + '\'' +
                ", versionCode='" + versionCode + '\'' +
                ", versionName='" + versionName + '\'' +
                ", packageType='" + packageType + '\'' +
                ", isDownload=" + isDownloaded +
                '}';
    }

    // Parcelable
    // ----------
    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as byte 1 or 0 and read back as true for any nonzero byte.
        dest.writeByte(this.upgrade ? (byte) 1 : (byte) 0);
        // writeParcelable also writes the class name, so the nested object can be null. The
        // constructor reads it back with UpgradeTypeInfo's class loader.
        dest.writeParcelable(this.upgradeInfo, flags);
        dest.writeString(this.notice);
        dest.writeString(this.downloadUrl);
        dest.writeString(this.packageName);
        dest.writeString(this.appName);
        dest.writeString(this.buildId);
        dest.writeString(this.afuBaseline);
        dest.writeLong(this.size);
        dest.writeString(this.md5);
        dest.writeString(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.packageType);
        dest.writeLong(this.publishTime);
        dest.writeByte(this.isDownloaded ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must be added at the same
     * position in both methods, or every later value is read from the wrong slot.
     */
    public UpgradeInfo(Parcel in) {
        this.upgrade = in.readByte() != 0;
        this.upgradeInfo = in.readParcelable(UpgradeTypeInfo.class.getClassLoader());
        this.notice = in.readString();
        this.downloadUrl = in.readString();
        this.packageName = in.readString();
        this.appName = in.readString();
        this.buildId = in.readString();
        this.afuBaseline = in.readString();
        this.size = in.readLong();
        this.md5 = in.readString();
        this.versionCode = in.readString();
        this.versionName = in.readString();
        this.packageType = in.readString();
        this.publishTime = in.readLong();
        this.isDownloaded = in.readByte() != 0;
    }

    /**
     * Android's Parcelable contract requires this static CREATOR to rebuild instances from a
     * parcel.
     */
    public static final Creator<UpgradeInfo> CREATOR = new Creator<UpgradeInfo>() {
        @Override
        public UpgradeInfo createFromParcel(Parcel source) {
            return new UpgradeInfo(source);
        }

        @Override
        public UpgradeInfo[] newArray(int size) {
            // Returns an array of the requested size with every element null.
            return new UpgradeInfo[size];
        }
    };
}
