/*
 * Abstract base for request parameters: subclasses set mServices and may override checkParams,
 * callers fill the private JSON object through chainable put and remove, and toJsonObject returns
 * that same object.
 */
package com.brivovia.pre.lib.network.request;

import com.brivovia.pre.lib.data.IJSONObject;
import com.brivovia.pre.utils.base.Check;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest implements IJSONObject {

    public final String CLASS_NAME = this.getClass().getSimpleName();

    /** 请求参数 **/
    private final JSONObject mJson = new JSONObject();

    /**
     * service的名称
     *
     */
    public String mServices = null;

    /**
     * Returns null when the name is absent, since opt does not throw.
     */
    public Object get(final String name) {
        return mJson.opt(name);
    }



    /**
     *   service 名称
     *
     */
    public String getService() {
        Check.d(mServices != null, "you should define the service for request:" + this.getClass().getSimpleName());
        return mServices;
    }

    /**
     * A JSONException, such as for a non-finite number, is only printed, so the chain continues
     * without that parameter.
     */
    public BaseRequest put(final String name, final Object value) {
        try {
            mJson.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public BaseRequest remove(final String name) {
        mJson.remove(name);
        return this;
    }

    @Override
    public JSONObject toJsonObject() {
        Check.d(checkParams(), "参数有误");
        return mJson;
    }

    public boolean checkParams() {
        return true;
    }
}
