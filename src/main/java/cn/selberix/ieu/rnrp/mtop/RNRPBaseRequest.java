/*
 * Base body of every mtop request in the SDK: plain getters and setters for the caller, scene,
 * device and app fields, which reach the mtop layer through IMTOPDataObject. The two flags travel
 * with the object, but their getters carry @JSONField(serialize = false), so fastjson leaves them
 * out of the JSON body while the fields above are written.
 */
package cn.selberix.ieu.rnrp.mtop;

import com.alibaba.fastjson.annotation.JSONField;

import mtopsdk.mtop.domain.IMTOPDataObject;

/** The fields that every request of the SDK sends: who asks, for which target, from where. */
public class RNRPBaseRequest implements IMTOPDataObject {
    private String sceneId;
    private String targetBizId;
    private String bizId;
    private String sdkVer;
    private String os;
    private String ip;
    private String appKey;
    private String requestId;
    private String deviceId;
    private boolean needSession;
    private boolean needEcode;

    public String getSceneId() { return sceneId; }
    public void setSceneId(String sceneId) { this.sceneId = sceneId; }
    public String getTargetBizId() { return targetBizId; }
    public void setTargetBizId(String targetBizId) { this.targetBizId = targetBizId; }
    public String getBizId() { return bizId; }
    public void setBizId(String bizId) { this.bizId = bizId; }
    public String getSdkVer() { return sdkVer; }
    public void setSdkVer(String sdkVer) { this.sdkVer = sdkVer; }
    public String getOs() { return os; }
    public void setOs(String os) { this.os = os; }
    public String getIp() { return ip; }
    public void setIp(String ip) { this.ip = ip; }
    public String getAppKey() { return appKey; }
    public void setAppKey(String appKey) { this.appKey = appKey; }
    public String getRequestId() { return requestId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }

    /** Whether the call needs the user's session; not part of the data. */
    @JSONField(serialize = false)
    public boolean isNeedSession() { return needSession; }
    /**
     * The setter names differ from the getters isNeedSession and isNeedEcode, so callers must use
     * these upper-case names to set the flags; both flags are false until set.
     */
    public void setNEED_SESSION(boolean needSession) { this.needSession = needSession; }
    @JSONField(serialize = false)
    public boolean isNeedEcode() { return needEcode; }
    public void setNEED_ECODE(boolean needEcode) { this.needEcode = needEcode; }
}
