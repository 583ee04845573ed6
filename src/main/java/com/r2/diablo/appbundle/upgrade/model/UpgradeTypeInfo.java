/*
 * Carries how an upgrade is presented and applied: a type string matching UpgradeType, an
 * interval, a nested UpgradeMsg, a JSON string of split details, a forced-degradation flag and a
 * notice. UpgradeModel reads isDegradation to choose between degrading splits and parsing
 * getSplitDetails into an org.json object for the bundle upgrade. The JSONField names map the keys
 * info and splitDetails for fastjson, and the Parcel write and read order must stay identical.
 */
package com.r2.diablo.appbundle.upgrade.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 更新方式信息
 */
public class UpgradeTypeInfo implements Parcelable {

    /**
     * 升级类型
     *
     * @see UpgradeType
     */
    private String type;

    /**
     * 升级间隔
     */
    private String interval;

    /**
     * 升级信息
     */
    @JSONField(name = "info")
    private UpgradeMsg info;

    /**
     * Kept as a raw JSON string here; UpgradeModel parses it only when degradation is false, and a
     * null or malformed value ends that check with code -2.
     */
    @JSONField(name = "splitDetails")
    private String splitDetails;

    /**
     * 是否强制降级
     */
    private boolean degradation;

    /**
     * 此次升级说明
     */
    private String notice;

    /**
     * Defaults to false when the field is absent, which sends UpgradeModel down the normal
     * split-upgrade path.
     */
    public boolean isDegradation() {
        return degradation;
    }

    public void setDegradation(boolean degradation) {
        this.degradation = degradation;
    }

    public UpgradeMsg getInfo() {
        return info;
    }

    public String getInterval() {
        return interval;
    }

    public String getNotice() {
        return notice;
    }

    public String getSplitDetails() {
        return splitDetails;
    }

    public String getType() {
        return type;
    }

    public void setInfo(UpgradeMsg info) {
        this.info = info;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setSplitDetails(String splitDetails) {
        this.splitDetails = splitDetails;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Prints only type, interval and info; splitDetails, degradation and notice do not appear
        // in log lines.
        return "UpgradeTypeInfo{" +
                "type='" + type + '\'' +
                ", interval='" + interval + '\'' +
                ", upgradeMsg=" + info +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All fields are parcelled so a Parcel round trip keeps the full upgrade information.
        dest.writeString(this.type);
        dest.writeString(this.interval);
        // writeParcelable records the nested object's class so readParcelable can rebuild it; a
        // null info is written as null and read back as null.
        dest.writeParcelable(this.info, flags);
        dest.writeString(this.splitDetails);
        // The flag travels as a byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte(this.degradation ? (byte) 1 : (byte) 0);
        dest.writeString(this.notice);
    }

    public UpgradeTypeInfo() {
    }

    public UpgradeTypeInfo(Parcel in) {
        this.type = in.readString();
        this.interval = in.readString();
        // Passes UpgradeMsg's class loader so the nested object can be resolved when it is read
        // back.
        this.info = in.readParcelable(UpgradeMsg.class.getClassLoader());
        this.splitDetails = in.readString();
        this.degradation = in.readByte() != 0;
        this.notice = in.readString();
    }

    public static final Creator<UpgradeTypeInfo> CREATOR = new Creator<UpgradeTypeInfo>() {
        @Override
        public UpgradeTypeInfo createFromParcel(Parcel source) {
            return new UpgradeTypeInfo(source);
        }

        @Override
        public UpgradeTypeInfo[] newArray(int size) {
            return new UpgradeTypeInfo[size];
        }
    };
}
