/*
 * Carries a game's identifiers, server and optional role data, serializable both to a flat JSON
 * object and through an Android Parcel. toJsonObject merges the role's keys into the same object
 * as the game keys. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them.
 */
package com.brivovia.pre.lib.network.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivovia.pre.lib.log.UCLog;
import com.brivovia.pre.utils.text.StringUtil;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 游戏参数
 */
public class GameParams implements Parcelable {

	private static final String CLASS_NAME = "GameParams";
	/**
	 * 运营商id
	 */
	private int cpId;
	/**
	 * 游戏id
	 */
	private int gameId;

	/**
	 * 渠道id
	 */
	private String channelId;

	/**
	 * 包内渠道号
	 */
	private String apkChannelId;

	/**
	 * 游戏区id
	 */
	private int serverId;

	/**
	 * 游戏区名称
	 */
	private String serverName = "";

	/**
	 * 游戏角色
	 */
	private GameRoleParams gameRoleParams;

	public GameParams() {

	}

	public String getApkChannelId() {
		return apkChannelId;
	}

	public String getChannelId() {
		return channelId;
	}

	public int getCpId() {
		return cpId;
	}

	public int getGameId() {
		return gameId;
	}

	public GameRoleParams getGameRoleParams() {
		return gameRoleParams;
	}

	public int getServerId() {
		return serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setApkChannelId(String apkChannelId) {
		this.apkChannelId = apkChannelId;
	}

	public void setCpId(int cpId) {
		this.cpId = cpId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public void setGameRoleParams(GameRoleParams gameRoleParams) {
		this.gameRoleParams = gameRoleParams;
	}

	public void setServerId(int serverId) {
		this.serverId = serverId;
	}

	/**
	 * 设置成空字符串而不是null
	 * 
	 * @param serverName
	 */
	public void setServerName(String serverName) {
		// StringUtil.ensureNotNull is applied both here and when reading from a Parcel, so the
		// empty-string default is kept in place of null.
		this.serverName = StringUtil.ensureNotNull(serverName);
	}

	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("cpId", cpId);
			jsonObject.put("gameId", gameId);
			// org.json removes a key when it is put with null, so a null channelId or apkChannelId
			// is left out of the output rather than sent as null.
			jsonObject.put("channelId", channelId);
			jsonObject.put("serverId", serverId);
			jsonObject.put("serverName", serverName);
			jsonObject.put("apkChannelId", apkChannelId);

			GameRoleParams gameRoleParams = this.gameRoleParams;
			if (gameRoleParams != null) {
				JSONObject jsonObjectGameRole = gameRoleParams.toJsonObject();
				// Role keys are copied into this object at the top level, not nested. A role key
				// equal to a game key would replace the game value.
				Iterator<String> gameRoleIterator = jsonObjectGameRole.keys();
				while (gameRoleIterator.hasNext()) {
					String key = gameRoleIterator.next();
					Object value = jsonObjectGameRole.get(key);
					jsonObject.put(key, value);
				}
			}

		} catch (Exception e) {
			UCLog.warn(CLASS_NAME, "toJsonObject", "", e);
		}

		return jsonObject;
	}

	@Override
	public String toString() {
		return this.toJsonObject().toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order is the contract: the three ints first, then the three strings, then the role. The
		// Parcel constructor must read in this same order or the fields shift.
		dest.writeInt(this.cpId);
		dest.writeInt(this.gameId);
		dest.writeInt(this.serverId);
		dest.writeString(this.channelId);
		dest.writeString(this.serverName);
		dest.writeString(this.apkChannelId);
		dest.writeParcelable(this.gameRoleParams, flags);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public GameParams createFromParcel(Parcel in) {
			return new GameParams(in);
		}

		@Override
		public GameParams[] newArray(int size) {
			return new GameParams[size];
		}
	};

	public GameParams(Parcel in) {
		this.cpId = in.readInt();
		this.gameId = in.readInt();
		this.serverId = in.readInt();
		this.channelId = in.readString();
		this.serverName = StringUtil.ensureNotNull(in.readString());
		this.apkChannelId = in.readString();
		// Passing the role's class loader lets its CREATOR be found. A null role written by
		// writeToParcel reads back as null.
		this.gameRoleParams = (GameRoleParams) in.readParcelable(GameRoleParams.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
