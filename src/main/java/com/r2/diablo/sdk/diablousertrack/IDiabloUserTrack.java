/*
 * Contract for the tracking facade that DiabloUserTrackImpl implements. It covers the readiness
 * flag, page appear and disappear, event recording, global parameters, page status and properties,
 * a pluggable per-event send filter, and a post-send callback.
 */
package com.r2.diablo.sdk.diablousertrack;

import com.ut.mini.UTPageStatus;

import java.util.Map;

public interface IDiabloUserTrack {
    /**
     * 是否初始 UT 完成
     */
    boolean isUtInitialized();

    /**
     * 页面出现
     * @param pageName 页面唯一标识
     */
    void pageAppear(String pageName);

    /**
     * 页面离开
     */
    void pageDisappear(DiabloUserTrack.PageEventBuilder paramBuilder);

    /**
     * 使用 EventBuilder 可以直接组装相应的 event 对象来上报
     */
    void record(DiabloUserTrack.BaseEventBuilder recordParamBuilder);


    /**
     * 设置 UT 的初始化完成标志
     */
    void setUtInitialized();

    /**
     * 设置跟踪参数
     */
    void setCommonParams(Map<String, String> inCommonParams);

    /**
     * 更新跟踪参数
     */
    void updateCommonParams(Map<String, String> newCommonParams);

    void setIOnRecordCallback(IOnRecordCallback iOnRecordCallback);

    /**
     * The strategy decides per event whether record may send it.
     */
    void setEventSendStrategy(IEventSendStrategy strategy);

    void updatePageStatus(Object pageObj, UTPageStatus utPageStatus);
    void updatePageProperties(String pageObj, Map<String, String> keyValues);
}
