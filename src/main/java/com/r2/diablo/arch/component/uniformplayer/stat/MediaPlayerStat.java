/*
 * Produces analytics events for one player's play session. statPlay opens a session with a fresh
 * random id and a start time, and later calls measure elapsed time from that start. statError or
 * statEnd closes the session by zeroing mStartTime. Buffer start and end calls pair up to
 * accumulate a count and a total buffering time. Each event merges its own params with a common
 * set of keys, then goes to one static handler shared by all instances; with no handler set, the
 * event is dropped.
 */
package com.r2.diablo.arch.component.uniformplayer.stat;

import android.text.TextUtils;

import com.norrirel.videoplayer.api.IMediaPlayer;
import com.r2.diablo.arch.library.base.environment.EnvironmentSettings;
import com.r2.diablo.arch.library.base.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MediaPlayerStat {
    public IMediaPlayer mMediaPlayer;
    public String mUrl;
    public Map<String,String> mHeaders;
    public long mStartTime = 0;//开始播放
    public long mLastBufferStartTime;//上次缓冲开始
    /**
     * Number of completed buffer start/end pairs in the current session, reset by statPlay and
     * reported as k7.
     */
    public long mTotalBufferCount;
    public long mTotalBufferDuration;
    /**
     * A random UUID created per session and sent as k1 with every event.
     */
    public String mPlayId;

    /**
     * Extra entries merged into every event after the default keys, so they overwrite any default
     * key of the same name. The caller's map is stored by reference.
     */
    private Map<String,String> mExtStat;

    public MediaPlayerStat(IMediaPlayer player) {
        mMediaPlayer = player;
    }

    public void addExtStat(Map<String, String> extStat) {
        mExtStat = extStat;
    }

    public void statPlay(String url) {
        statPlay(url,null);
    }

    public void statPlay(String url, Map<String, String> headers) {
        // A second statPlay while a session is open is ignored, keeping the first url, id and
        // start time. A new session starts only after statError or statEnd resets mStartTime to 0.
        if (mStartTime>0) {
            return;
        }
        mPlayId = UUID.randomUUID().toString();
        mUrl = url;
        mHeaders = headers;
        mStartTime = System.currentTimeMillis();
        mTotalBufferCount = 0;
        mTotalBufferDuration = 0;
        stat("media_play_start",new ParamMap());
    }

    public void statPrepared() {
        // Measured from mStartTime; if no session is open, mStartTime is 0 and the value equals
        // the current time in milliseconds.
        long duration = System.currentTimeMillis() - mStartTime;
        stat("media_play_prepared",new ParamMap().add("buffer_duration",duration));
    }

    public void statRenderingStart() {
        long duration = System.currentTimeMillis() - mStartTime;
        stat("media_play_render_start",new ParamMap().add("buffer_duration",duration));
    }

    public void statBufferStart() {
        // A second start before an end overwrites the earlier start time, so only the latest
        // buffering period is counted.
        mLastBufferStartTime = System.currentTimeMillis();
        stat("media_play_buffer_start",new ParamMap());
    }

    public void statBufferEnd() {
        // An end with no matching start is ignored. Resetting the start time to 0 afterwards makes
        // a repeated end a no-op as well.
        if (mLastBufferStartTime==0) {
            return;
        }
        long duration = System.currentTimeMillis()-mLastBufferStartTime;
        mTotalBufferDuration += duration;
        mTotalBufferCount += 1;
        stat("media_play_buffer_end",new ParamMap().add("buffer_duration",duration));
        mLastBufferStartTime = 0;
    }

    public void statError(int code,String msg) {
        if (mStartTime == 0) {
            return;
        }
        long watchDuration = System.currentTimeMillis() - mStartTime;
        // k9 carries the error code and k8 the message; ParamMap leaves out a null or empty
        // message.
        stat("media_play_error",new ParamMap()
                .add("k9",code)
                .add("k8",msg)
                .add("k7",mTotalBufferCount)
                .add("k6",mTotalBufferDuration)
                .add("watch_duration",watchDuration)
        );
        // Closes the session, so a later statEnd reports nothing and the next statPlay can start
        // fresh.
        mStartTime = 0;
    }

    public void statEnd() {
        if (mStartTime == 0) {
            return;
        }
        long watchDuration = System.currentTimeMillis() - mStartTime;
        stat("media_play_end",new ParamMap()
                .add("k9","0")
                .add("k7",mTotalBufferCount)
                .add("k6",mTotalBufferDuration)
                .add("watch_duration",watchDuration)
        );
        mStartTime = 0;
    }



    public void stat(String tag,Map<String,String> params) {
        // Defaults are added last, so they replace caller params with the same key; for example, a
        // caller's "duration" is overwritten by the player's duration. params must be mutable.
        params.putAll(defaultStatMap());
        if (sStatHandler != null) {
            sStatHandler.onStat(tag,params);
        }
    }

    public Map<String, String> defaultStatMap() {
        Map<String,String> map = new HashMap<>();
        map.put("url",mUrl);
        map.put("k1",mPlayId);
        map.put("k2",String.valueOf(mMediaPlayer.getPlayerCoreType()));
        // Headers are sent in their toString form, or as an empty string when there are none.
        // Before the first statPlay, url and k1 are stored as null.
        map.put("k3",mHeaders==null?"":mHeaders.toString());
        map.put("net_type", NetworkUtil.getNetworkType(EnvironmentSettings.getInstance().getApplication()));
        map.put("duration",String.valueOf(mMediaPlayer.getDuration()));
        if (mExtStat!=null) {
            map.putAll(mExtStat);
        }
        return map;
    }

    /**
     * Static, so no session defaults are attached: the event carries only k9 with the given
     * message.
     */
    public static void assertError(String assertMsg) {
        if (sStatHandler != null) {
            Map<String,String> params = new HashMap<>();
            params.put("k9",assertMsg);
            sStatHandler.onStat("media_play_assert",params);
        }
    }

    /**
     * Shared by every instance. While it is null, stat and assertError do nothing.
     */
    public static MediaPlayerStatHandler sStatHandler;

    public static void setMediaPlayerStatHandler(MediaPlayerStatHandler handler) {
        sStatHandler = handler;
    }

    public interface MediaPlayerStatHandler {
        void onStat(String tag, Map<String,String> params);
    }

    public static class ParamMap extends HashMap<String,String> {
        /**
         * Skips null keys, null values and values whose string is empty, so optional fields are
         * simply absent; for example, add("k8", "") adds nothing. It returns this so calls can be
         * chained.
         */
        public ParamMap add(String key, Object value) {
            if (key != null && value != null) {
                String v = value.toString();
                if (!TextUtils.isEmpty(v)) {
                    put(key,v);
                }
            }
            return this;
        }
    }
}
