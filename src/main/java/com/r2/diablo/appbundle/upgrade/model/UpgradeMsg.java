/*
 * Parcelable holder for the title, subtitle, link, image and target-version fields shown for an
 * upgrade; UpgradeTypeInfo carries it under the JSON name info and parcels it as a nested
 * Parcelable. writeToParcel and the Parcel constructor must keep the same field order and types
 * (four strings, a long, then a string), because Parcel reads are positional; CREATOR is the
 * factory Android uses to rebuild it.
 */
package com.r2.diablo.appbundle.upgrade.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 升级信息
 */
public class UpgradeMsg implements Parcelable {

    private String title;
    private String subtitle;
    private String url;
    private String imageUrl;


    /**
     * 升级后APP的版本id
     */
    private long upgradePackageFormId;

    /**
     * 升级后的版本号
     */
    private String upgradeAppVersionName;


    public String getImageUrl() {
        return imageUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getUpgradeAppVersionName() {
        return upgradeAppVersionName;
    }

    /**
     * Returns 0 when the value was never set, since the field is a primitive long.
     */
    public long getUpgradePackageFormId() {
        return upgradePackageFormId;
    }

    public String getUrl() {
        return url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpgradeAppVersionName(String upgradeAppVersionName) {
        this.upgradeAppVersionName = upgradeAppVersionName;
    }

    public void setUpgradePackageFormId(long upgradePackageFormId) {
        this.upgradePackageFormId = upgradePackageFormId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "UpgradeMsg{" +
                "title='" + title + '\'' +
                ", subtitle='" + subtitle + '\'' +
                ", url='" + url + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", upgradeAppVersionName='" + upgradeAppVersionName + '\'' +
                ", imageUrl='" + upgradePackageFormId + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format read back by UpgradeMsg(Parcel); a new field must be added
        // at the same position in both methods.
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.url);
        dest.writeString(this.imageUrl);
        dest.writeLong(this.upgradePackageFormId);
        dest.writeString(this.upgradeAppVersionName);
    }

    /**
     * Leaves every field null or 0 until the setters fill it.
     */
    public UpgradeMsg() {
    }

    /**
     * Called by CREATOR. Each read must match writeToParcel one for one, or every later field
     * receives a shifted value.
     */
    public UpgradeMsg(Parcel in) {
        this.title = in.readString();
        this.subtitle = in.readString();
        this.url = in.readString();
        this.imageUrl = in.readString();
        this.upgradePackageFormId = in.readLong();
        this.upgradeAppVersionName = in.readString();
    }

    public static final Creator<UpgradeMsg> CREATOR = new Creator<UpgradeMsg>() {
        @Override
        public UpgradeMsg createFromParcel(Parcel source) {
            return new UpgradeMsg(source);
        }

        @Override
        public UpgradeMsg[] newArray(int size) {
            return new UpgradeMsg[size];
        }
    };
}
