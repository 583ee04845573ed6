/*
 * Decides the delay before each send attempt of a packet, or returns -1 to give up. A pooled
 * RetryState is kept per packet in a concurrent map from the first sendPacket call until attempts
 * run out, the time window passes, or dispatchPacket removes it. The type code selects one of two
 * independent doubling delays, an immediate send, or a fixed 10000.
 */
package cn.selberix.ucc.core.export.dependencies.impl;

import android.os.SystemClock;

import cn.selberix.ucc.core.export.dependencies.PacketTransport;
import cn.selberix.ucc.core.export.entity.Packet;
import cn.selberix.ucc.tools.pool.ObjectFactory;
import cn.selberix.ucc.tools.pool.ObjectPool;
import cn.selberix.ucc.tools.pool.Recyclable;

import java.util.concurrent.ConcurrentHashMap;

public class PacketRetryPolicy implements PacketTransport {

    private static final long DEFAULT_MAX_DELAY = 10000;
    private static final long DEFAULT_RETRY_DELAY = 10000;
    private static final long DEFAULT_MIN_DELAY = 2000;
    private static final long DEFAULT_INITIAL_DELAY = 2000;
    private static final int DEFAULT_MAX_RETRIES = 3;
    private static final int DEFAULT_WINDOW_MILLIS = 2 * 60 * 1000;
    /**
     * Keyed by Packet, so lookups depend on Packet's equals and hashCode.
     */
    private final ConcurrentHashMap<Packet, RetryState> packetStates = new ConcurrentHashMap<>();
    private final ObjectPool<RetryState> statePool = new ObjectPool<>(8, new ObjectFactory<RetryState>() {
        @Override
        public RetryState generate() {
            return new RetryState();
        }
    });
    private final int maxRetries;
    private final long windowMillis;


    public PacketRetryPolicy(int maxRetries, long windowMillis) {
        this.maxRetries = maxRetries;
        this.windowMillis = windowMillis;
    }

    public PacketRetryPolicy() {
        this(DEFAULT_MAX_RETRIES, DEFAULT_WINDOW_MILLIS);
    }

    @Override
    public long sendPacket(int type, long beginSendTime, Packet packet) {

        // beginSendTime must come from the same elapsedRealtime clock; with the default 120000
        // window, a packet first sent at 1000 gives up on any call at or after 121000.
        if (SystemClock.elapsedRealtime() >= beginSendTime + windowMillis) {
            packetStates.remove(packet);
            return -1;
        }

        RetryState state = packetStates.get(packet);
        if (state == null) {
            // A new state already counts one attempt, so the first call does not increment.
            state = statePool.acquire();
            packetStates.put(packet, state);
        } else {
            RetryState.incrementAttempts(state);
        }
        // With maxRetries 3 the first two calls return a delay and the third returns -1; a
        // maxRetries of 1 or less gives up on the first call.
        if (RetryState.getAttempts(state) >= maxRetries) {
            packetStates.remove(packet);
            return -1;
        }
        switch (type) {
            case 1003:
                return state.takeNextDelayB();
            case 1004:
                return 0;
            case 2001:
                return state.takeNextDelayA();
            default:
                return DEFAULT_RETRY_DELAY;
        }
    }

    @Override
    public void dispatchPacket(Packet packet) {
        packetStates.remove(packet);
    }

    public static class RetryState implements Recyclable {

        private long nextDelayA = DEFAULT_MIN_DELAY;
        private long nextDelayB = DEFAULT_MIN_DELAY;
        private int attempts = 1;

        private RetryState() {
        }

        public static int getAttempts(RetryState state) {
            return state.attempts;
        }

        public static int incrementAttempts(RetryState state) {
            return state.attempts++;
        }

        /**
         * Returns the current delay and doubles the next one until it would pass the 10000 cap, so
         * successive calls give 2000, 4000, 8000, then 10000 each time, because 8000 is above
         * 5000.
         */
        public long takeNextDelayB() {
            long delay = nextDelayB;
            if (delay > (DEFAULT_MAX_DELAY >>> 1)) {
                nextDelayB = DEFAULT_MAX_DELAY;
            } else {
                nextDelayB = (delay << 1);
            }
            return delay;
        }

        public long takeNextDelayA() {
            long delay = nextDelayA;
            if (delay > (DEFAULT_MAX_DELAY >>> 1)) {
                nextDelayA = DEFAULT_MAX_DELAY;
            } else {
                nextDelayA = (delay << 1);
            }
            return delay;
        }

        @Override
        public void recycle() {
            // Restores the values of a freshly built state, so a reused pooled instance behaves
            // like a new one.
            attempts = 1;
            nextDelayA = DEFAULT_MIN_DELAY;
            nextDelayB = DEFAULT_MIN_DELAY;
        }
    }
}
