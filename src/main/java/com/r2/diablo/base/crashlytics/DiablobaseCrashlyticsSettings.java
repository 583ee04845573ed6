/*
 * Holds optional overrides for DiablobaseCrashlytics.initialize(settings). Instances come only
 * from Builder.build. The no-argument Builder preloads appKey, utdid, versionCode and versionName
 * from DiablobaseLocalStorage; its setters override those values, and build copies every builder
 * field into a new settings object. Builder(settings) copies an existing object back into a
 * builder so it can be changed. The object also has public setters, so its fields can still change
 * after build.
 */
package com.r2.diablo.base.crashlytics;

import androidx.annotation.NonNull;

import com.alibaba.motu.crashreporter.ICrashReportSendListener;
import com.alibaba.motu.crashreporter.IUTCrashCaughtListener;
import com.r2.diablo.base.DiablobaseApp;
import com.r2.diablo.base.components.Preconditions;
import com.r2.diablo.base.localstorage.DiablobaseLocalStorage;

public final class DiablobaseCrashlyticsSettings {

  /**
   * These fields are private, but the nested Builder reads them directly when copying.
   */
  private String appKey;
  private String uuid;
  private String utdid;
  private String channelId;
  private String buildId;
  private String versionName;
  private String versionCode;
  private IUTCrashCaughtListener crashCaughtListener;
  private ICrashReportSendListener crashReportSendListener;

  @NonNull
  public String getAppKey() {
    return appKey;
  }

  public String getBuildId() {
    return buildId;
  }

  public String getChannelId() {
    // 取自 DiablobaseApp 的配置项，而非本对象保存的 channelId
    return DiablobaseApp.getInstance().getOptions().getChannelId();
  }

  public IUTCrashCaughtListener getCrashCaughtListener() {
    return crashCaughtListener;
  }

  public ICrashReportSendListener getCrashReportSendListener() {
    return crashReportSendListener;
  }

  public String getUtdid() {
    return utdid;
  }

  public String getUuid() {
    return uuid;
  }

  public String getVersionCode() {
    return versionCode;
  }

  public String getVersionName() {
    return versionName;
  }

  /**
   * Changes made after initialize has run have no effect, because initialize reads the settings
   * only during that call.
   */
  public void setAppKey(String appKey) {
    this.appKey = appKey;
  }

  public void setBuildId(String buildId) {
    this.buildId = buildId;
  }

  public void setChannelId(String channelId) {
    this.channelId = channelId;
  }

  public void setUtdid(String utdid) {
    this.utdid = utdid;
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public void setVersionCode(String versionCode) {
    this.versionCode = versionCode;
  }

  public void setVersionName(String versionName) {
    this.versionName = versionName;
  }

  @Override
  @NonNull
  public String toString() {
    // Only the string fields are printed, not the listeners. channelId here is the stored field,
    // which can differ from what getChannelId returns.
    return "DiablobaseCrashlyticsSettings{" +
            "appKey=" + appKey +
            ", uuid=" + uuid +
            ", utdid=" + utdid +
            ", channelId=" + channelId +
            ", buildId=" + buildId +
            ", versionName=" + versionName +
            ", versionCode=" + versionCode +
            '}';
  }

  /**
   * This is private, so build is the only way to create an instance; each field is copied from the
   * builder once.
   */
  private DiablobaseCrashlyticsSettings(Builder builder) {
    appKey = builder.appKey;
    uuid = builder.uuid;
    utdid = builder.utdid;
    buildId = builder.buildId;
    versionCode = builder.versionCode;
    versionName = builder.versionName;
    crashCaughtListener = builder.crashCaughtListener;
    crashReportSendListener = builder.crashReportSendListener;
  }

  public static final class Builder {

    public String appKey;
    public String uuid;
    public String utdid;
    public String buildId;
    public String versionCode;
    public String versionName;
    public IUTCrashCaughtListener crashCaughtListener;
    public ICrashReportSendListener crashReportSendListener;

    /**
     * The four local-storage reads require a DiablobaseLocalStorage instance. uuid, buildId and
     * both listeners start out null until set.
     */
    public Builder() {
      DiablobaseLocalStorage instance = DiablobaseLocalStorage.getInstance();
      appKey = instance.getString("app_key");
      utdid= instance.getString("utdid");
      versionCode = instance.getString("app_version_code");
      versionName = instance.getString("app_version");
    }

    @NonNull
    public DiablobaseCrashlyticsSettings build() {
      // Values are copied at build time, so changing the builder afterwards does not change the
      // settings already built.
      return new DiablobaseCrashlyticsSettings(this);
    }

    @NonNull
    public String getAppKey() {
      return appKey;
    }

    public String getBuildId() {
      return buildId;
    }

    public IUTCrashCaughtListener getCrashCaughtListener() {
      return crashCaughtListener;
    }

    public ICrashReportSendListener getCrashReportSendListener() {
      return crashReportSendListener;
    }

    public String getUtdid() {
      return utdid;
    }

    public String getUuid() {
      return uuid;
    }

    public String getVersionCode() {
      return versionCode;
    }

    public String getVersionName() {
      return versionName;
    }

    @NonNull
    public Builder setAppKey(@NonNull String appKey) {
      // A null key throws at once with this message. An empty string is accepted here, and
      // initialize later treats it as absent and falls back to the options key.
      this.appKey = Preconditions.checkNotNull(appKey,
              "Provided host must not be null.");
      return this;
    }

    public Builder setBuildId(String buildId) {
      this.buildId = buildId;
      return this;
    }

    public Builder setCrashCaughtListener(IUTCrashCaughtListener crashCaughtListener) {
      this.crashCaughtListener = crashCaughtListener;
      return this;
    }

    public Builder setCrashReportSendListener(ICrashReportSendListener crashReportSendListener) {
      this.crashReportSendListener = crashReportSendListener;
      return this;
    }

    public Builder setUtdid(String utdid) {
      this.utdid = utdid;
      return this;
    }

    public Builder setUuid(String uuid) {
      this.uuid = uuid;
      return this;
    }

    public Builder setVersionCode(String versionCode) {
      this.versionCode = versionCode;
      return this;
    }

    public Builder setVersionName(String versionName) {
      this.versionName = versionName;
      return this;
    }

    /**
     * A null argument fails the precondition before any field is read. The private fields are
     * copied directly, so getChannelId's lookup plays no part.
     */
    public Builder(@NonNull DiablobaseCrashlyticsSettings settings) {
      Preconditions.checkNotNull(settings,"Provided settings must not be null.");
      this.appKey = settings.appKey;
      this.uuid = settings.uuid;
      this.buildId = settings.buildId;
      this.versionName = settings.versionName;
      this.versionCode = settings.versionCode;
      this.utdid = settings.utdid;
      this.crashCaughtListener = settings.crashCaughtListener;
      this.crashReportSendListener = settings.crashReportSendListener;
    }
  }
}
