/*
 * A log record whose fields live in a string map inherited from AcLogItem, tagged with its alias
 * under ac_log_alias and with an upload priority. On insert, empty field names are dropped and
 * null values are stored as empty strings. buildUploadContent serialises the map through a
 * ContentDataParser when one is set, otherwise as a JSON object. BizLogConfig.forbid reads the
 * item's alias and its ac_action value.
 */
package com.r2.diablo.atlog;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.r2.diablo.arch.component.aclog.AcLog;
import com.r2.diablo.arch.component.aclog.AcLogItem;

import java.util.HashMap;
import java.util.Map;

public class BizLogItem extends AcLogItem {

    /**
     * The field starts as biz_stat to match mLogAlias, and setLogAlias keeps both in step.
     */
    public BizLogItem(AcLog acLog, String logName) {
        super(acLog, logName);
        add("ac_log_alias", "biz_stat");
    }

    public interface ContentDataParser {
        // 把输入的map转换为json字符串
        String buildUploadContent(Map<String, String> contentData);
    }

    @Nullable
    private Map<String, String> mGlobalTmpParams;
    private ContentDataParser mContentDataParser;
    private String mLogAlias = "biz_stat";
    private boolean mHightPriority = true; // 默认上报是高优先级

    public void appendPublicParams() {
    }

    /**
     * For example, fields {ac_action: show} with no parser give {"ac_action":"show"}.
     */
    public String buildUploadContent() {
        if (mContentDataParser != null) {
            return mContentDataParser.buildUploadContent(mContentData);
        }
        return parserContentData();
    }

    @Override
    public void commit() {
        super.commit();
    }

    /**
     * Returns a copy, so edits to it do not reach the item.
     */
    public HashMap<String, String> getDataMap() {
        return new HashMap<>(this.mContentData);
    }

    @Nullable
    public Map<String, String> getGlobalTmpParams() {
        return mGlobalTmpParams;
    }

    public String getLogAlias() {
        return mLogAlias;
    }

    // 高优先级为 2，低优先级为 1
    public int getPriority() {
        return mHightPriority ? 2 : 1;
    }

    public String getValue(String key) {
        return mContentData.get(key);
    }

    /**
     * 设置构造 BizLogItem 的解析器
     *
     * @param contentDataParser 解析器
     */
    public void setContentDataParser(ContentDataParser contentDataParser) {
        mContentDataParser = contentDataParser;
    }

    public void setGlobalTmpParams(@Nullable Map<String, String> globalTmpParams) {
        mGlobalTmpParams = globalTmpParams;
    }

    public void setLogAlias(String logAlias) {
        mLogAlias = logAlias;
        add("ac_log_alias", mLogAlias);
    }

    public void setPriority(boolean high) {
        mHightPriority = high;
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

    @Override
    public BizLogItem clone() {
        // The copy gets an empty log name, the alias, all fields and the parser. It keeps the
        // default high priority and has no global temporary params.
        BizLogItem targetItem = new BizLogItem(mAcLog, "");
        targetItem.setLogAlias(mLogAlias);
        targetItem.add(mContentData);
        targetItem.setContentDataParser(mContentDataParser);
        return targetItem;
    }

    /**
     * 内部明确记录 put<br> 注意: 不接受null值<br> 如果put null ,统一改成空字符串
     */
    @Override
    public AcLogItem add(final String field, final String value) {
        // An empty or null field name is skipped and the item is returned unchanged.
        if (!TextUtils.isEmpty(field)) {
            mContentData.put(field, value == null ? "" : value);
        }
        return this;
    }

    @Deprecated
    @Override
    public AcLogItem add(final String field, int value) {
        return add(field, String.valueOf(value));
    }

    @Deprecated
    @Override
    public AcLogItem add(final String field, boolean value) {
        return super.add(field, String.valueOf(value));
    }

    @Override
    public AcLogItem add(Map<String, String> kvMap) {
        // Each pair goes through add(String, String), so the same name and null rules apply. A
        // null map adds nothing.
        if (kvMap != null) {
            for (String key : kvMap.keySet()) {
                this.add(key, kvMap.get(key));
            }
        }
        return this;
    }

    private String parserContentData() {
        JSONObject jsonObj = new JSONObject();
        jsonObj.putAll(mContentData);
        return jsonObj.toJSONString();
    }
}
