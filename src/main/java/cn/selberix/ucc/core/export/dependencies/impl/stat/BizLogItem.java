/*
 * Holds one log record as string key/value pairs in the inherited content map and renders it as a
 * flat JSON object for upload. Every instance carries an "ac_log_alias" entry, written by the
 * constructor and rewritten by setLogAlias, so the alias travels inside the payload. The
 * single-pair add drops empty keys and turns null values into empty strings, and the map overload
 * and clone both go through it. commit catches anything the base class throws and only logs it.
 */
package cn.selberix.ucc.core.export.dependencies.impl.stat;

import android.text.TextUtils;

import com.r2.diablo.arch.component.aclog.AcLog;
import com.r2.diablo.arch.component.aclog.AcLogItem;
import com.r2.diablo.arch.component.aclog.AcLogItemBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BizLogItem extends AcLogItem {

    private String mLogAlias = "stat";

    public BizLogItem(AcLog owner, String logName) {
        super(owner, logName);
        add("ac_log_alias", mLogAlias);
    }

    /**
     * 拼接上报内容
     */
    @Override
    public String buildUploadContent() {
        JSONObject jsonObject = new JSONObject();
        // A JSONException on one entry is printed and that entry skipped; the rest of the entries
        // still go into the object.
        for (Map.Entry<String, String> pair : mContentData.entrySet()) {
            try {
                jsonObject.put(pair.getKey(), pair.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    @Override
    public void commit() {
        try {
            super.commit();
        } catch (Throwable tr) {
            AcLogItemBase.L.e(tr);
        }
    }

    public HashMap<String, String> getDataMap() {
        // Returns a copy, so changes made by the caller do not reach this item's content.
        return new HashMap<String, String>(mContentData);
    }

    public String getLogAlias() {
        return mLogAlias;
    }

    public String getValue(String key) {
        return mContentData.get(key);
    }

    public void setLogAlias(String logAlias) {
        mLogAlias = logAlias;
        // The same key is put again, so the map replaces the old alias entry and never holds two
        // of them.
        add("ac_log_alias", mLogAlias);
    }

    @Override
    public String toString() {
        return mContentData.toString();
    }

    @Deprecated
    @Override
    public void upload() {
        super.upload();
    }

    /**
     * 公共参数
     */
    @Override
    public void appendPublicParams() {
        //nothing
    }

    @Override
    public BizLogItem clone() {
        // The clone gets an empty log name, not this item's name, and its content is copied entry
        // by entry through add(Map).
        BizLogItem clone = new BizLogItem(mAcLog, "");
        clone.setLogAlias(mLogAlias);
        clone.add(mContentData);
        return clone;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public AcLogItem add(String key, String value) {
        // An empty or null key is dropped silently; add("", "x") leaves the map unchanged and
        // still returns this.
        if (!TextUtils.isEmpty(key)) {
            // value 为 null 时替换为 ""
            if (value == null) value = "";

            mContentData.put(key, value);
        }
        return this;
    }

    @Deprecated
    @Override
    public AcLogItem add(String key, int value) {
        return add(key, String.valueOf(value));
    }

    @Deprecated
    @Override
    public AcLogItem add(String key, boolean value) {
        return super.add(key, String.valueOf(value));
    }

    @Deprecated
    @Override
    public AcLogItem add(Map<String, String> data) {
        if (data != null) {
            for (String key : data.keySet()) {
                add(key, data.get(key));
            }
        }
        return this;
    }
}
