/*
 * Plain holder of a gateway reply: a State with a numeric code and message, plus typed data.
 */
package com.r2.diablo.base.data.mtop;

/**
 * The "data" of an NG gateway reply: a state (code 2000000..3000000 is success, and a message)
 * and the result data.
 */
public class NGDataResult<T> {
    public State state;
    public T data;

    public static class State {
        public long code;
        public String msg;
    }
}
