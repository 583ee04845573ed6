/*
 * Holds one push message: parse builds it from the JSON feature string of an Agoo message, turning
 * millisecond times into seconds and tagging it with a bizType made of the message module plus a
 * suffix. The instance moves between components as a Parcelable, whose read and write paths share
 * one fixed field order. buildStatMap turns its fields and selected exts entries into the k-keyed
 * map that PushStat reads. toJSONObject gives a fastjson view of the object.
 */
package com.r2.diablo.arch.mpass.launcher.task.agoo.push.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.r2.diablo.arch.library.base.log.L;
import com.r2.diablo.arch.mpass.launcher.task.agoo.push.stat.PushStat;
import com.r2.diablo.base.cloudmessage.model.AgooMessage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description : 消息推送的实体
 */
/*
{
	"msgId": "msgId",
	"title": "title",
	"summary": "summary",
	"targetLocation": "targetLocation",
	"imageUrl": "imageUrl",
	"msgType": 1,
	"showStyle": 1,
	"showPosition": 1,
	"startTime": 12345,
	"endTime": 23456,
	"showStartTime": 12345,
	"showEndTime": 23456,
	"exts": "exts"
}
 */
@Keep
public class PushMsg implements Parcelable {

    public static final int MSG_TYPE_DESK_TOP = 6;

    public String msgId;
    public String title;
    public String summary;
    public String targetLocation;
    public String imageUrl;
    // 消息的类型
    public int msgType;
    public int showStyle;
    public int showPosition;
    public long startTime;
    public long endTime;
    public long showStartTime;
    public long showEndTime;
    public String exts;
    //是否已经显示过了 0：没显示过 1显示过
    public int isShowed;
    //是否已经显示在首页消息通知栏位过了 0：没显示在首页过 1 显示在首页过
    public int isScreenShowed;
    //是否已经显示在首页list中过了 0：没显示在首页list中过 1 显示在首页list中过了
    public int isToolbarShowed;

    //bizType 用于ut统计
    public String bizType;
    /**
     * Copied from the Agoo message by parse; buildStatMap puts it under k8, and statAgoo reports
     * to Agoo only when that entry is non-empty.
     */
    public String tbMsgId;
    public String tbMsgSource;
    /**
     * Never set in this class; the parcel carries them, so a value set elsewhere survives a round
     * trip.
     */
    public String other4;
    public String other5;

    /**
     * Returns null when feature is empty. It also returns null, after logging, when anything
     * throws, such as malformed JSON or a null agooMsg reaching agooMsg.module. Missing keys fall
     * back to optString's "" and optInt/optLong's 0, so a feature of "{}" still yields a message
     * with empty text fields.
     */
    public static PushMsg parse(AgooMessage agooMsg, String suffix, String feature) {
        try {
            if (TextUtils.isEmpty(feature)) {
                return null;
            }
            JSONObject object = new JSONObject(feature);
            String msgId = object.optString("msgId");
            String title = object.optString("title");
            String summary = object.optString("summary");
            String targetLocation = object.optString("targetLocation");
            String imageUrl = object.optString("imageUrl");
            int msgType = object.optInt("msgType");
            int showStyle = object.optInt("showStyle");
            int showPosition = object.optInt("showPosition");
            long startTime = object.optLong("startTime");
            // Positive times are treated as milliseconds and cut to whole seconds, so 12345678
            // becomes 12345. Zero or negative values pass through unchanged, and the three times
            // below follow the same rule.
            startTime = startTime > 0 ? startTime / 1000 : startTime;
            long endTime = object.optLong("endTime");
            endTime = endTime > 0 ? endTime / 1000 : endTime;
            long showStartTime = object.optLong("showStartTime");
            showStartTime = showStartTime > 0 ? showStartTime / 1000 : showStartTime;
            long showEndTime = object.optLong("showEndTime");
            showEndTime = showEndTime > 0 ? showEndTime / 1000 : showEndTime;
            String exts = object.optString("exts");
            // bizType joins module and suffix with nothing between them: module "im" and suffix
            // "_a" give "im_a".
            PushMsg msg = new PushMsg(msgId, title, summary, targetLocation, imageUrl, msgType, showStyle, showPosition,
                    startTime, endTime, showStartTime, showEndTime, exts, String.format("%s%s", agooMsg.module, suffix), agooMsg.tbMsgId, agooMsg.tbMsgSource);
            return msg;
        } catch (Exception e) {
            L.e(e);
        }
        return null;
    }

    /**
     * Leaves isShowed, isScreenShowed and isToolbarShowed at 0, and other4 and other5 at null.
     */
    public PushMsg(String msgId, String title, String summary, String targetLocation,
                   String imageUrl, int msgType, int showStyle, int showPosition,
                   long startTime, long endTime, long showStartTime, long showEndTime,
                   String exts, String bizType, String tbMsgId, String tbMsgSource) {
        this.msgId = msgId;
        this.title = title;
        this.summary = summary;
        this.targetLocation = targetLocation;
        this.imageUrl = imageUrl;
        this.msgType = msgType;
        this.showStyle = showStyle;
        this.showPosition = showPosition;
        this.startTime = startTime;
        this.endTime = endTime;

        this.showStartTime = showStartTime;
        this.showEndTime = showEndTime;
        this.exts = exts;
        this.bizType = bizType;
        this.tbMsgId = tbMsgId;
        this.tbMsgSource = tbMsgSource;
    }


    /**
     * Leaves every field at its default; readFromParcel can fill it afterwards.
     */
    public PushMsg() {
    }


    /**
     * Reads in exactly the order writeToParcel writes: thirteen message fields, the three show
     * flags, then bizType, tbMsgId, tbMsgSource, other4 and other5. Adding or moving a field in
     * only one of the three parcel methods misaligns every later read.
     */
    public PushMsg(Parcel in) {
        msgId = in.readString();
        title = in.readString();
        summary = in.readString();
        targetLocation = in.readString();
        imageUrl = in.readString();
        msgType = in.readInt();
        showStyle = in.readInt();
        showPosition = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        showStartTime = in.readLong();
        showEndTime = in.readLong();
        exts = in.readString();

        isShowed = in.readInt();
        isScreenShowed = in.readInt();
        isToolbarShowed = in.readInt();
        bizType = in.readString();
        tbMsgId = in.readString();
        tbMsgSource = in.readString();
        other4 = in.readString();
        other5 = in.readString();
    }

    /**
     * Builds the map the PushStat methods read. The from argument lands under k5, the key statAgoo
     * and statDisplayCancel check, and title goes out as btn_name. The exts entries are added
     * last, so they can replace base entries.
     */
    public HashMap<String, String> buildStatMap(String from) {
        HashMap<String, String> map = new HashMap<>();
        map.put(PushStat.MESSAGE_ID, msgId);
        map.put(PushStat.MESSAGE_BIZ_TYPE, bizType);
        map.put(PushStat.MESSAGE_MESSAGE_TYPE, String.valueOf(msgType));
        // startTime is stored in seconds, so it is scaled back to milliseconds. Sub-second digits
        // dropped by parse are not restored: 12345678 was parsed to 12345 and is sent as 12345000.
        map.put(PushStat.MESSAGE_SEND_TIME, String.valueOf(startTime * 1000));
        map.put(PushStat.MESSAGE_FROM, from);
        map.put(PushStat.TB_MESSAGE_ID, tbMsgId);
        map.put(PushStat.TB_MESSAGE_SOURCE, tbMsgSource);
        map.put("btn_name", title);
        map.put("position", String.valueOf(showPosition));

        if (!TextUtils.isEmpty(exts)) {
            try {
                JSONObject jsonObject = new JSONObject(exts);
                // ext 业务送过来的扩展字段，用于统计
                String c_type = jsonObject.optString("businessType");
                if (!TextUtils.isEmpty(c_type)) {
                    map.put("c_type", c_type);
                }
                // A non-empty pushWay replaces the tbMsgSource already stored under k9.
                String pushWay = jsonObject.optString("pushWay");
                if (!TextUtils.isEmpty(pushWay)) {
                    map.put(PushStat.TB_MESSAGE_SOURCE, pushWay);
                }

                putNotEmptyValue(map, "sceneId", jsonObject.optString("sceneId"));
                putNotEmptyValue(map, "item_id", jsonObject.optString("itemId"));
                putNotEmptyValue(map, "item_type", jsonObject.optString("itemType"));

            } catch (Exception e) {
                L.e(e);
            }
        }
        return map;
    }

    /**
     * Skips null and empty values, so absent exts keys leave no empty entries.
     */
    private void putNotEmptyValue(Map<String, String> values, String key, @Nullable String value) {
        if (!TextUtils.isEmpty(value)) {
            values.put(key, value);
        }
    }

    /**
     * Defaults the source to from_box, which statDisplayCancel accepts as a box or push origin.
     */
    public HashMap<String, String> buildStatMap() {
        return buildStatMap(PushStat.FROM_BOX);
    }

    /**
     * Rebuilds instances through the Parcel constructor, so it depends on the same field order.
     */
    public static final Creator<PushMsg> CREATOR = new Creator<PushMsg>() {
        @Override
        public PushMsg createFromParcel(Parcel in) {
            return new PushMsg(in);
        }

        @Override
        public PushMsg[] newArray(int size) {
            return new PushMsg[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(targetLocation);
        dest.writeString(imageUrl);
        dest.writeInt(msgType);
        dest.writeInt(showStyle);
        dest.writeInt(showPosition);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(showStartTime);
        dest.writeLong(showEndTime);
        dest.writeString(exts);

        dest.writeInt(isShowed);
        dest.writeInt(isScreenShowed);
        dest.writeInt(isToolbarShowed);
        dest.writeString(bizType);
        dest.writeString(tbMsgId);
        dest.writeString(tbMsgSource);
        dest.writeString(other4);
        dest.writeString(other5);
    }


    /**
     * Same reads in the same order as the Parcel constructor, but fills an existing instance; it
     * must change together with writeToParcel.
     */
    public void readFromParcel(Parcel src) {
        msgId = src.readString();
        title = src.readString();
        summary = src.readString();
        targetLocation = src.readString();
        imageUrl = src.readString();
        msgType = src.readInt();
        showStyle = src.readInt();
        showPosition = src.readInt();
        startTime = src.readLong();
        endTime = src.readLong();
        showStartTime = src.readLong();
        showEndTime = src.readLong();
        exts = src.readString();

        isShowed = src.readInt();
        isScreenShowed = src.readInt();
        isToolbarShowed = src.readInt();
        bizType = src.readString();
        tbMsgId = src.readString();
        tbMsgSource = src.readString();
        other4 = src.readString();
        other5 = src.readString();
    }

    public com.alibaba.fastjson.JSONObject toJSONObject() {
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        try {
            // fastjson converts the bean to a JSON tree. If the conversion or the cast throws, the
            // error is logged and the empty object created above is returned rather than null.
            json = (com.alibaba.fastjson.JSONObject) JSON.toJSON(this);
        } catch (Exception e) {
            L.e(e);
        }
        return json;
    }
}
