/*
 * Causes attached to a state change, split into user actions, automatic actions, and the outcomes
 * of connecting and of fetching the token or the connector.
 */
package cn.selberix.ucc.core.export.constants;

/**
 * Why the state machine changed its state.
 */
public enum Reason {
    USER_CONNECT,
    USER_DISCONNECT,
    USER_NO_RETRY,
    AUTO_CONNECT,
    AUTO_DISCONNECT,
    KICK_OFF,
    CONNECT_SUCCESS,
    CONNECT_FAIL,
    CONNECT_REFUSED,
    FETCH_TOKEN_FAIL,
    FETCH_CONNECTOR_FAIL,
    FETCH_CONNECTOR_SUCCESS
}
