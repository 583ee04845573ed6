/*
 * Hook that receives each event builder after it has been sent.
 */
package com.r2.diablo.sdk.diablousertrack;

public interface IOnRecordCallback {
    void onRecord(DiabloUserTrack.BaseEventBuilder baseEventParamBuilder);
}
