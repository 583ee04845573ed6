/*
 * Holds a video view's playback state (position, mute, user stop, playing, and whether mobile data
 * is allowed) and can save it into a Parcel. The Parcel constructor reads a long and then four
 * bytes in exactly the order writeToParcel writes them, so the two must always change together.
 */
package com.r2.diablo.arch.component.uniformplayer.view;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoViewState implements Parcelable {

    private long position;
    /**
     * Starts out muted, and reset() restores the same value.
     */
    private boolean mute = true;
    private boolean stopByUser;//用户主动停止
    private boolean playing;//视频是否播放中
    private boolean allowUseMobile;//是否允许用3G 4G

    public long getPosition() {
        return position;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isStopByUser() {
        return stopByUser;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setStopByUser(boolean stopByUser) {
        this.stopByUser = stopByUser;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setAllowUseMobile(boolean allowUseMobile) {
        this.allowUseMobile = allowUseMobile;
    }

    public boolean isAllowUseMobile() {
        return allowUseMobile;
    }

    @Override
    public String toString() {
        return "VideoViewState{" +
                "position=" + position +
                ", mute=" + mute +
                ", stopByUser=" + stopByUser +
                ", playing=" + playing +
                ", allowUseMobile=" + allowUseMobile +
                '}';
    }

    public VideoViewState() {
    }

    /**
     * Takes an int position, which is widened to long; stopByUser and allowUseMobile stay false.
     */
    public VideoViewState(int position, boolean mute, boolean playing) {
        this.position = position;
        this.mute = mute;
        this.playing = playing;
    }

    /**
     * Returns every field to the value a new instance has, including mute set to true.
     */
    public void reset() {
        position = 0;
        mute = true;
        stopByUser = false;
        playing = false;
        allowUseMobile = false;
    }

    public VideoViewState(Parcel in) {
        position = in.readLong();
        // Each boolean is stored as a single byte of 1 or 0, and any nonzero byte reads back as
        // true.
        mute = in.readByte() != 0;
        stopByUser = in.readByte() != 0;
        playing = in.readByte() != 0;
        allowUseMobile = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(position);
        dest.writeByte((byte) (mute ? 1 : 0));
        dest.writeByte((byte) (stopByUser ? 1 : 0));
        dest.writeByte((byte) (playing ? 1 : 0));
        dest.writeByte((byte) (allowUseMobile ? 1 : 0));
    }

    /**
     * Android's Parcelable mechanism looks up this static CREATOR to rebuild instances; newArray
     * only allocates an empty typed array.
     */
    public static final Parcelable.Creator<VideoViewState> CREATOR = new Parcelable.Creator<VideoViewState>() {
        @Override
        public VideoViewState createFromParcel(Parcel in) {
            return new VideoViewState(in);
        }

        @Override
        public VideoViewState[] newArray(int size) {
            return new VideoViewState[size];
        }
    };
}
