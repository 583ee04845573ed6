// Stand-in for the Phenix image library (not served by any registry): how much of the image's bytes have arrived.
package com.taobao.phenix.intf.event;

public class ProgressPhenixEvent extends PhenixEvent {
    private final float progress;

    public ProgressPhenixEvent(float progress) {
        this.progress = progress;
    }

    /** 0 to 1. */
    public float getProgress() {
        return progress;
    }
}
