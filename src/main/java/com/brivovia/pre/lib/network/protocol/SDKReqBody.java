/*
 * Assembles one request from a timestamp id, the service name, the caller's data, the current
 * GameData as JSON and a ClientData snapshot, all written by Gson under short keys. Each
 * constructor call captures game and client state at that moment, so later changes to GameData
 * don't alter a body that already exists.
 */
package com.brivovia.pre.lib.network.protocol;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SDKReqBody {

    @Expose
    @SerializedName("id")
    public long id = System.currentTimeMillis();
    @Expose
    @SerializedName("service")
    public String service;
    @Expose
    @SerializedName("data")
    public JsonElement json;
    @Expose
    @SerializedName("game")
    public JsonObject gameData;
    @Expose
    @SerializedName("client")
    public ClientData client;

    public SDKReqBody(String service, JsonElement json, boolean withExtra) {
        this.service = service;
        // A null payload becomes an empty object, so the data key is still written when the caller
        // passes nothing.
        this.json = json == null ? new JsonObject() : json;
        this.gameData = GameData.instance().toJson();
        // withExtra decides whether the extended device string is appended to the client's ex
        // field.
        this.client = withExtra ? ClientData.createWithExtra() : new ClientData();
    }

    /**
     * For an object payload, the pair is added once. For an array, it goes into each object
     * element and skips the other elements. A primitive payload is left unchanged.
     */
    public void addDataPair(String key, String value) {
        JsonElement element = json;
        if (this.json == null) {
            json = new JsonObject();
            json.getAsJsonObject().addProperty(key, value);
        }
        if (element instanceof JsonObject) {
            element.getAsJsonObject().addProperty(key, value);
        } else if (element instanceof JsonArray) {
            JsonArray array = (JsonArray) element;
            for (JsonElement ele : array) {
                if (ele instanceof JsonObject) {
                    ((JsonObject) ele).addProperty(key, value);
                }
            }
        }
    }

    public long id() {
        return id;
    }

    public String service() {
        return service;
    }

    @Override
    public String toString() {
        return "SDKReqBody{" +
                "id=" + id +
                ", service='" + service + '\'' +
                ", data=" + json +
                ", gameData=" + gameData +
                ", client=" + client +
                '}';
    }
}
