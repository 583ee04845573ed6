/*
 * Routes app tracking calls to the UT analytics tracker through one instance created when the
 * class loads. Events passed to record before setUtInitialized are queued and then replayed in
 * arrival order once the flag is set. After that, each event goes through the send strategy, is
 * sent, and is then handed to the optional record callback. Page appear and disappear calls and
 * manual uploads are dropped while UT is not initialized, not queued, so setUtInitialized must be
 * called once the UT SDK is ready.
 */
package com.r2.diablo.sdk.diablousertrack;

import com.ut.mini.UTAnalytics;
import com.ut.mini.UTPageStatus;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiabloUserTrackImpl implements IDiabloUserTrack {
    /**
     * The private constructor makes this the only instance.
     */
    private static DiabloUserTrackImpl sInstance = new DiabloUserTrackImpl();

    private IOnRecordCallback mIOnRecordCallback;

    /**
     * Holds builders recorded before UT was ready. The copy-on-write list gives the replay loop a
     * snapshot to iterate, so adds during replay do not disturb the loop.
     */
    private final List<DiabloUserTrack.BaseEventBuilder> mCachedParamBuilderListBeforeUTInit = new CopyOnWriteArrayList<>();

    private boolean mIsUtInitialized = false;

    /**
     * Consulted for every event after init. Setting it to null through setEventSendStrategy makes
     * recordAfterUtInit drop all events.
     */
    private IEventSendStrategy mEventSendStrategy = new DefaultEventSendStrategy();

    /**
     * Starts at construction time, so an upload within ten seconds of class loading is skipped.
     */
    private long mLastUploadTime = System.currentTimeMillis();

    private Random mRandom = new Random(System.currentTimeMillis());

    private String mCurPageName;

    private DiabloUserTrackImpl() {
    }

    public static DiabloUserTrackImpl getInstance() {
        return sInstance;
    }

    public String getCurPageName() {
        return this.mCurPageName;
    }

    public void setCurPageName(String pageName) {
        this.mCurPageName = pageName;
    }

    public String getUniqueLogId() {
        long now = System.currentTimeMillis();
        // nextInt yields 0 to 99999998, which always fits the eight zero-padded digits; for
        // example, now 5 and code 42 give 0000000000005_00000042.
        long rdmCode = mRandom.nextInt(99999999);
        return String.format("%013d_%08d", now, rdmCode);
    }

    @Override
    public boolean isUtInitialized() {
        return mIsUtInitialized;
    }

    private void recordAfterUtInit(DiabloUserTrack.BaseEventBuilder baseEventParamBuilder) {
        if (null == mEventSendStrategy) {
            return;
        }

        // The strategy can veto an event, and a vetoed event is neither sent nor passed to the
        // callback.
        if (!mEventSendStrategy.isAllowToSend(baseEventParamBuilder)) {
            return;
        }

        baseEventParamBuilder.send();
        if (null != mIOnRecordCallback) {
            mIOnRecordCallback.onRecord(baseEventParamBuilder);
        }
    }

    @Override
    public void pageAppear(String pageName) {
        // Unlike record, page appearances before init are discarded, not queued.
        if (!isUtInitialized()) {
            return;
        }

        setCurPageName(pageName);

        // A fresh builder typed "page" supplies the properties attached to this page before the
        // appear call, and the page name string also serves as the page object.
        DiabloUserTrack.BaseEventBuilder paramBuilder = new DiabloUserTrack.PageEventBuilder();
        paramBuilder.withEventType("page");
        Map<String, String> recordData = paramBuilder.build();

        if (recordData != null) {
            UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(pageName, recordData);
        }

        UTAnalytics.getInstance().getDefaultTracker().pageAppear(pageName, pageName);
    }

    @Override
    public void pageDisappear(DiabloUserTrack.PageEventBuilder paramBuilder) {
        if (!isUtInitialized()) {
            return;
        }

        if (null == paramBuilder) {
            return;
        }

        // The caller's builder must carry the page name, because it keys both the property update
        // and the disappear call.
        paramBuilder.withEventType("page");
        Map<String, String> recordData = paramBuilder.build();

        if (recordData != null) {
            UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(paramBuilder.getPageName(), recordData);
        }

        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(paramBuilder.getPageName());
    }

    /**
     * step1: cached data before ut init
     * step2: after UT init, report recorded data
     */
    @Override
    public void record(DiabloUserTrack.BaseEventBuilder recordParamBuilder) {
        if (!isUtInitialized()) {
            if (null != recordParamBuilder) {
                mCachedParamBuilderListBeforeUTInit.add(recordParamBuilder);
            }
            return;
        }
        recordAfterUtInit(recordParamBuilder);
    }

    private void reportCachedParamBuilderSet() {
        if (mCachedParamBuilderListBeforeUTInit.isEmpty()) {
            return;
        }

        // Replays in recording order, and each event still passes through the current send
        // strategy.
        for (DiabloUserTrack.BaseEventBuilder paramBuilder : mCachedParamBuilderListBeforeUTInit) {
            if (null != paramBuilder) {
                recordAfterUtInit(paramBuilder);
            }
        }
        mCachedParamBuilderListBeforeUTInit.clear();
    }

    @Override
    public void setUtInitialized() {
        // Setting the flag first means new record calls are sent directly instead of being added
        // to the queue under replay.
        mIsUtInitialized = true;
        reportCachedParamBuilderSet();
    }

    @Override
    public void setCommonParams(Map<String, String> inCommonParams) {
        updateCommonParams(inCommonParams);
    }

    @Override
    public void updateCommonParams(Map<String, String> newCommonParams) {
        // Each entry becomes a UT global property. The map must be non-null, and an empty map
        // changes nothing.
        for (Map.Entry<String, String> entry : newCommonParams.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            UTAnalytics.getInstance().getDefaultTracker().setGlobalProperty(key, value);
        }
    }

    @Override
    public void setIOnRecordCallback(IOnRecordCallback iOnRecordCallback) {
        this.mIOnRecordCallback = iOnRecordCallback;
    }

    @Override
    public void setEventSendStrategy(IEventSendStrategy strategy) {
        this.mEventSendStrategy = strategy;
    }

    /**
     * 手动上传数据
     */
    public void upload() {
        if (!isUtInitialized()) {
            return;
        }

        long curTime = System.currentTimeMillis();
        long gap = curTime - mLastUploadTime;
        // Skips when the last upload was under ten seconds ago, while a zero or negative gap does
        // not skip. For example, with last upload at 1000: now 6000 gives gap 5000 and is skipped;
        // now 12000 gives gap 11000 and uploads.
        if (gap < 10 * 1000 && gap > 0) {
            return;
        }
        mLastUploadTime = curTime;
        UTAnalytics.getInstance().saveCacheDataToLocal();
        UTAnalytics.getInstance().dispatchLocalHits();
    }

    @Override
    public void updatePageStatus(Object pageObj, UTPageStatus utPageStatus) {
        UTAnalytics.getInstance().getDefaultTracker().updatePageStatus(pageObj, utPageStatus);
    }

    @Override
    public void updatePageProperties(String pageObj, Map<String, String> keyValues) {
        UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(pageObj, keyValues);
    }

    static public class DefaultEventSendStrategy implements IEventSendStrategy {
        /**
         * Private, so only the outer class creates it, and it approves every event.
         */
        private DefaultEventSendStrategy() {
        }

        @Override
        public boolean isAllowToSend(DiabloUserTrack.BaseEventBuilder baseEventParamBuilder) {
            return true;
        }
    }
}
