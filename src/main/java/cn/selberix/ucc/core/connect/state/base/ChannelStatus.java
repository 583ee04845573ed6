/*
 * Names the five states that the connection state machine can hold.
 */
package cn.selberix.ucc.core.connect.state.base;

/**
 * The states of the connection state machine.
 */
public enum ChannelStatus {
    IDLE,
    DISPATCHING,
    CONNECTING,
    WORKING,
    DISCONNECTED
}
