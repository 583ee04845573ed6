/*
 * AgooMsgDispatcher calls onMessage on the dispatching thread, once for every matching module
 * entry in the observer's key.
 */
package com.r2.diablo.base.cloudmessage;

import com.r2.diablo.base.cloudmessage.model.AgooMessage;

/**
 * Receives the push messages of the modules it is registered for.
 */
public interface IAgooMsgObserver {
    void onMessage(AgooMessage agooMessage);
}
