/*
 * Describes one playable source: its url, display label and level, a selection flag, and optional
 * live and time-shift fields.
 */
package com.r2.diablo.arch.component.uniformplayer.view;

public class VideoInfo {
    public int id;
    public String url;
    public String display;
    public int level;
    public boolean isSelect;
    public String liveId;
    public boolean isShiftLive = false;
    public boolean isLiving = true;
    public String shiftUrl;
    public String authKey;
    public String timelineUrl;

    /**
     * This constructor marks the source as not live, replacing the field default of true.
     */
    public VideoInfo(String url, String display, int level) {
        this.url = url;
        this.display = display;
        this.level = level;
        // The id is the sum of the two string hashes, so url and display must be non-null.
        // Distinct pairs can share an id, and int overflow simply wraps.
        this.id = url.hashCode() + display.hashCode();
        isShiftLive = false;
        isLiving = false;
    }

    public VideoInfo(String url, String display, int level, String liveId, String shiftUrl, String authKey) {
        this.url = url;
        this.display = display;
        this.level = level;
        this.liveId = liveId;
        this.id = url.hashCode() + display.hashCode();
        this.shiftUrl = shiftUrl;
        this.authKey = authKey;
        // isShiftLive keeps its field default of false here.
        this.isLiving = true;
    }

    public void setTimelineUrl(String timelineUrl) {
        this.timelineUrl = timelineUrl;
    }
}
