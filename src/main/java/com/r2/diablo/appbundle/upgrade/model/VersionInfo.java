/*
 * Plain Parcelable record of a published app build as returned by
 * UpgradeModel.getCurrentVersionInfo: publish time, build id, baseline, package size and MD5,
 * version code and name, notice and package type. The version code is kept as a string, so any
 * numeric comparison needs parsing by the caller. writeToParcel and the Parcel constructor define
 * a positional format of a long, two strings, a long and five strings, and the two must change
 * together.
 */
package com.r2.diablo.appbundle.upgrade.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * app data
 *
 */
public class VersionInfo implements Parcelable {

    /**
     * 发布时间
     */
    private long publishTime;

    /**
     * APP的buildId
     */
    private String buildId;
    /**
     * 版本号baseline
     */
    private String afuBaseline;

    /**
     * 安装包大小
     */
    private long size;

    /**
     * 安装包MD5
     */
    private String md5;
    /**
     * versionCode
     */
    private String versionCode;
    /**
     * versionName
     */
    private String versionName;
    /**
     * 此次升级说明
     */
    private String notice;
    /**
     * 包类型
     */
    private String packageType;

    public String getAfuBaseline() {
        return afuBaseline;
    }

    public String getBuildId() {
        return buildId;
    }

    public String getMd5() {
        return md5;
    }

    public String getNotice() {
        return notice;
    }

    public String getPackageType() {
        return packageType;
    }

    /**
     * Returns 0 when the response left the field out, as primitive longs default to 0; getSize
     * behaves the same way.
     */
    public long getPublishTime() {
        return publishTime;
    }

    public long getSize() {
        return size;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setAfuBaseline(String afuBaseline) {
        this.afuBaseline = afuBaseline;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setNotice(String notice) {
        this.notice = notice;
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

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format read back by VersionInfo(Parcel); the two longs sit first
        // and fourth, so inserting a field shifts every later read unless both methods change.
        dest.writeLong(this.publishTime);
        dest.writeString(this.buildId);
        dest.writeString(this.afuBaseline);
        dest.writeLong(this.size);
        dest.writeString(this.md5);
        dest.writeString(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.notice);
        dest.writeString(this.packageType);
    }

    /**
     * Leaves strings null and longs 0 until the setters fill them.
     */
    public VersionInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a mismatch would read string data as a long
     * or the reverse.
     */
    public VersionInfo(Parcel in) {
        this.publishTime = in.readLong();
        this.buildId = in.readString();
        this.afuBaseline = in.readString();
        this.size = in.readLong();
        this.md5 = in.readString();
        this.versionCode = in.readString();
        this.versionName = in.readString();
        this.notice = in.readString();
        this.packageType = in.readString();
    }

    /**
     * Factory Android uses to rebuild instances and arrays from a Parcel, delegating to the Parcel
     * constructor.
     */
    public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
        @Override
        public VersionInfo createFromParcel(Parcel source) {
            return new VersionInfo(source);
        }

        @Override
        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
    };
}
