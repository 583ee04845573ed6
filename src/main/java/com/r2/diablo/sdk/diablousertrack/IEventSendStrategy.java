/*
 * Per-event filter deciding whether a recorded event may be sent.
 */
package com.r2.diablo.sdk.diablousertrack;

public interface IEventSendStrategy {
    boolean isAllowToSend(DiabloUserTrack.BaseEventBuilder baseEventParamBuilder);
}
