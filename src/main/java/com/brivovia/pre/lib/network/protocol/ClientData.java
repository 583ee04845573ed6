/*
 * Holds the client descriptor that Gson writes under short keys in each request. Device text is
 * fixed once per process, while the device and network parameters in ex are gathered again for
 * every new instance; SDKReqBody embeds one of these per request.
 */
package com.brivovia.pre.lib.network.protocol;

import android.os.Build;

import com.brivovia.pre.lib.constants.CommonConst;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClientData {

    /**
     * Built once when the class loads, from the platform build fields, so every instance shares
     * the same fr text.
     */
    private static final String mConstFr = "API Level-" + Build.VERSION.SDK + " - " + Build.MANUFACTURER
            + " " + Build.MODEL + "-" + Build.VERSION.RELEASE;
    private static final ClientExtraInfo mExtraInfo = new ClientExtraInfo();

    @Expose
    @SerializedName("ve")
    private String ve = CommonConst.CLIENT_PARAM_KEY_VE;
    @Expose
    @SerializedName("os")
    private String os = "android";
    @Expose
    @SerializedName("fr")
    private String fr = mConstFr;
    @Expose
    @SerializedName("si")
    private String si = "";
    @Expose
    @SerializedName("ci")
    private String ci = "";
    @Expose
    @SerializedName("appId")
    private String appId = "17";
    /**
     * Recomputed for each instance, because ClientExtraInfo.get() reads device and network state
     * every time a ClientData is constructed.
     */
    @Expose
    @SerializedName("ex")
    private String ex = mExtraInfo.getAsString();

    /**
     * Builds a normal instance, then appends the extended parameter string straight after the base
     * one in ex, with no separator between them.
     */
    public static ClientData createWithExtra() {
        ClientData ret = new ClientData();
        ret.ex += mExtraInfo.getExAsString();
        return ret;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ClientData{")
                .append("ve='").append(ve).append('\'')
                .append(", os='").append(os).append('\'')
                .append(", fr='").append(fr).append('\'')
                .append(", si='").append(si).append('\'')
                .append(", ci='").append(ci).append('\'')
                .append(", ex='").append(ex).append('\'')
                .append(", appId='").append(appId).append('\'')
                .append('}');
        return sb.toString();
    }
}
