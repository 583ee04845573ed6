/*
 * Shares process-wide state: a mutable set of business type names and a thread-safe counter that
 * hands out int sequence numbers.
 */
package com.r2.diablo.arch.component.maso.core.util;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class MagaUtils {
    /** Business types that go to MASONotify's host instead of the gateway list. */
    public static final Set<String> businessTypeWhiteList = new HashSet<>();
    private static final AtomicInteger seqNo = new AtomicInteger();

    public static int createIntSeqNo() {
        // Returns 1 on the first call, then 2, 3 and so on; past Integer.MAX_VALUE it wraps to
        // negative numbers.
        return seqNo.incrementAndGet();
    }
}
