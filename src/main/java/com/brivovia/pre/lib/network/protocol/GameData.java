/*
 * Keeps the game, server, role and package settings for the running game in one shared mutable
 * instance, filled through setters and read through accessors. toJson() serializes only the
 * @Expose fields, under their short names, so the game object in every SDKReqBody carries those
 * fields, while the flags and payment values stay local. ClientExtraInfo reads the game id from
 * this same instance.
 */
package com.brivovia.pre.lib.network.protocol;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GameData {

    /**
     * Numeric and text labels for the network and single package types. mPackType itself is a
     * String field.
     */
    public static final int PACK_TYPE_NET = 0;
    public static final int PACK_TYPE_SINGLE = 1;
    public static final String PACK_TYPE_STRING_NET = "net";
    public static final String PACK_TYPE_STRING_SINGLE = "single";

    /**
     * isCloudGame() compares mRuntimeType against this value.
     */
    public static final String RUNTIME_TYPE_CLOUD_GAME = "cloud_game";

    /**
     * Stays 0 until setGameID is called, and ClientExtraInfo reports this value as game_id.
     */
    @Expose
    @SerializedName("gameId")
    public int gameID = 0; // 游戏ID
    @Expose
    @SerializedName("cpId")
    public int cpID; // CP ID
    @Expose
    @SerializedName("channelId")
    public String channelID = ""; // 厂商ID
    @Expose
    @SerializedName("serverId")
    public int serverID;// 区服ID
    @Expose
    @SerializedName("serverName")
    public String serverName = ""; // 区服名称
    @Expose
    @SerializedName("roleId")
    public String roleID = ""; // 角色ID
    @Expose
    @SerializedName("roleName")
    public String roleName = ""; // 昵称
    @Expose
    @SerializedName("roleLevel")
    public String roleLevel = ""; // 角色级别
    @Expose
    @SerializedName("zoneId")
    public String zoneID = ""; // 大区ID
    @Expose
    @SerializedName("zoneName")
    public String zoneName = ""; // 大区名称
    @Expose
    @SerializedName("apkChannelId")
    public String apkChannelID = ""; // 分包渠道ID
    /**
     * Set together with versionName through setGameVersion.
     */
    @Expose
    @SerializedName("versionCode")
    private int versionCode; // 游戏安装包内部版本号
    @Expose
    @SerializedName("versionName")
    private String versionName = ""; // 游戏外部版本号
    @Expose
    @SerializedName("firstInstallTime")
    private long firstInstallTime; // 游戏第一次安装的时间
    /**
     * Like mPackType, mUserScene and mRuntimeType, this starts as null. The Gson used here does
     * not serialize nulls, so the key is absent from toJson() until a setter stores a value.
     */
    @Expose
    @SerializedName("sign")
    private String mSign; // 游戏包签名
    @Expose
    @SerializedName("packType")
    private String mPackType; // 游戏包类型

    @Expose
    @SerializedName("userScene")
    private String mUserScene; // 用户场景
    @Expose
    @SerializedName("runtimeType")
    private String mRuntimeType; // 包的运行方式
    @Expose
    @SerializedName("brandId")
    private String brandId = ""; // 品牌sdk的appId

    // 游戏互动开关状态，默认开启
    private boolean gameServiceOpened = true;
    private String gameServiceNonOpenMsg = "";//游戏互动未开启时提示，默认为空

    private boolean mEnablePayHistory;
    private boolean gameAlphaTest; // 游戏是否在alpha测试阶段
    private String gameName; // 游戏名称
    /**
     * Defaults to true, like gameServiceOpened; the remaining boolean flags default to false.
     */
    private boolean gameSupportSplash = true;
    private boolean mEnableSwitchUser;
    private boolean mIsDebug;
    /**
     * Payment app id and key, written and read only through their accessors and never serialized.
     */
    private String mAppIdForPayment;
    private String mAppKeyForPayment;
    private boolean mFeeGame; // 收费游戏标识

    /**
     * Created eagerly and never reassigned within this class, so instance() hands out the same
     * object everywhere.
     */
    private static GameData INSTANCE = new GameData();
    public static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
            .create();

    public static GameData instance() {
        return INSTANCE;
    }

    public String apkChannelID() {
        return apkChannelID;
    }

    public String brandId() {
        return brandId;
    }

    public String channelID() {
        return channelID;
    }

    public int cpID() {
        return cpID;
    }

    public boolean enablePayHistory() {
        return mEnablePayHistory;
    }

    public boolean enableSwitchUser() {
        return mEnableSwitchUser;
    }

    public boolean gameAlphaTest() {
        return gameAlphaTest;
    }

    public int gameID() {
        return gameID;
    }

    public String gameName() {
        return gameName;
    }

    public String gameServiceNonOpenMsg() {
        return gameServiceNonOpenMsg;
    }

    public boolean gameServiceOpened() {
        return gameServiceOpened;
    }

    public String getAppIdForPayment() {
        return mAppIdForPayment;
    }

    public String getAppKeyForPayment() {
        return mAppKeyForPayment;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public int getGameVersionCode() {
        return versionCode;
    }

    public String getGameVersionName() {
        return versionName;
    }

    public String getPackType() {
        return mPackType;
    }

    public String getRuntimeType() {
        return mRuntimeType;
    }

    public String getUserScene() {
        return mUserScene;
    }

    /**
     * Calling equals on the constant keeps this false, rather than throwing, when no runtime type
     * was set.
     */
    public boolean isCloudGame() {
        return RUNTIME_TYPE_CLOUD_GAME.equals(mRuntimeType);
    }

    public boolean isDebug() {
        return mIsDebug;
    }

    public boolean isFeeGame() {
        return mFeeGame;
    }

    public boolean isGameSupportSplash() {
        return gameSupportSplash;
    }

    public String roleID() {
        return roleID;
    }

    public String roleLevel() {
        return roleLevel;
    }

    public String roleName() {
        return roleName;
    }

    public int serverID() {
        return serverID;
    }

    public String serverName() {
        return serverName;
    }

    public void setApkChannelID(String channelID) {
        this.apkChannelID = channelID;
    }

    public void setAppIdForPayment(String appId) {
        this.mAppIdForPayment = appId;
    }

    public void setAppKeyForPayment(String appKey) {
        this.mAppKeyForPayment = appKey;
    }

    /**
     * Both spellings of the setter write the same brandId field.
     */
    public void setBrandID(String brandID) {
        this.brandId = brandID;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public void setCPID(int cpID) {
        this.cpID = cpID;
    }

    public void setChannelID(String cId) {
        this.channelID = cId;
    }

    public void setDebug(boolean debug) {
        this.mIsDebug = debug;
    }

    public void setEnablePayHistory(boolean enablePayHistory) {
        this.mEnablePayHistory = enablePayHistory;
    }

    public void setEnableSwitchUser(boolean enable) {
        this.mEnableSwitchUser = enable;
    }

    public void setFeeGame(boolean feeGame) {
        this.mFeeGame = feeGame;
    }

    /**
     * Stored as a raw long; this class applies no unit or range check to it.
     */
    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public void setGameAlphaTest(boolean gameAlphaTest) {
        this.gameAlphaTest = gameAlphaTest;
    }

    public void setGameID(int id) {
        this.gameID = id;
    }

    public void setGameName(String name) {
        this.gameName = name;
    }

    public void setGameServiceNonOpenMsg(String msg) {
        this.gameServiceNonOpenMsg = msg;
    }

    public void setGameServiceOpened(boolean enable) {
        this.gameServiceOpened = enable;
    }

    public void setGameSupportSplash(boolean gameSupportSplash) {
        this.gameSupportSplash = gameSupportSplash;
    }

    /**
     * Sets the internal version code and the display version name in a single call.
     */
    public void setGameVersion(int versionCode, String versionName) {
        this.versionCode = versionCode;
        this.versionName = versionName;
    }

    public void setPackType(String packType) {
        this.mPackType = packType;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String name) {
        this.roleName = name;
    }

    public void setRuntimeType(String type) {
        this.mRuntimeType = type;
    }

    public void setServerID(int serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String name) {
        this.serverName = name;
    }

    public void setSign(String sign) {
        this.mSign = sign;
    }

    public void setUserScene(String userScene) {
        this.mUserScene = userScene;
    }

    public void setZoneID(String zoneID) {
        this.zoneID = zoneID;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    /**
     * Builds a new JsonObject from the current field values, so later setter calls don't change an
     * object already returned. SDKReqBody calls this once per request.
     */
    public JsonObject toJson() {
        return GSON.toJsonTree(this).getAsJsonObject();
    }

    public String zoneID() {
        return zoneID;
    }

    public String zoneName() {
        return zoneName;
    }
}
