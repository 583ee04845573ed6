// Stand-in for the Phenix image library (not served by any registry): the image could not be had.
package com.taobao.phenix.intf.event;

public class FailPhenixEvent extends PhenixEvent {
    /** The HTTP status, 404 for a missing local image or a cache-only miss, -1 for a failed connection, -2 for bytes no decoder reads. */
    private final int resultCode;

    public FailPhenixEvent(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }
}
