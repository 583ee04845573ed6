/*
 * Holds a player's role and zone identifiers as strings and exposes them as a five-key JSON
 * object. It travels through a Parcel, with a constructor that reads the fields back in the write
 * order.
 */
package com.brivovia.pre.lib.network.params;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivovia.pre.lib.log.UCLog;

import org.json.JSONObject;

/**
 * 游戏角色信息
 */
public class GameRoleParams implements Parcelable {
	private static final String CLASS_NAME = "GameRoleParams";

	/**
	 * 角色id
	 */
	private String roleId = "";
	/**
	 * 角色名称
	 */
	private String roleName = "";
	/**
	 * 角色等级
	 */
	private String roleLevel = "";

	/**
	 * 角色所在区名称
	 */
	private String zoneName = "";

	/**
	 * 角色所在区id
	 */
	private String zoneId = "";

	public GameRoleParams() {

	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public String getRoleName() {
		return roleName;
	}

	public String getZoneId() {
		return zoneId;
	}

	public String getZoneName() {
		return zoneName;
	}

	/**
	 * Setters accept null, replacing the empty-string default. A null field is then left out of
	 * toJsonObject's result, because org.json drops keys put with null.
	 */
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
	}

	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("roleId", roleId);
			jsonObject.put("roleName", roleName);
			jsonObject.put("roleLevel", roleLevel);
			jsonObject.put("zoneName", zoneName);
			jsonObject.put("zoneId", zoneId);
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
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order roleId, roleName, roleLevel, zoneName, zoneId must match the reads in
		// the Parcel constructor. A new field must go at the same position in both.
		dest.writeString(this.roleId);
		dest.writeString(this.roleName);
		dest.writeString(this.roleLevel);
		dest.writeString(this.zoneName);
		dest.writeString(this.zoneId);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public GameRoleParams createFromParcel(Parcel source) {

			return new GameRoleParams(source);
		}

		@Override
		public GameRoleParams[] newArray(int size) {

			return new GameRoleParams[size];
		}

	};

	/**
	 * Values read from the Parcel overwrite the empty-string defaults, so a null that was written
	 * comes back as null.
	 */
	public GameRoleParams(Parcel in) {
		this.roleId = in.readString();
		this.roleName = in.readString();
		this.roleLevel = in.readString();
		this.zoneName = in.readString();
		this.zoneId = in.readString();
	}
}
