package com.r2.diablo.arch.componnent.gundamx.core.tools;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out view ids that stay below the resource id range.
 */
public class ViewIdGenerator {

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Generate a value suitable for use as a view id.
     * @return a generated ID value
     */
    public static int generateViewId() {
        // Compare-and-set loop: if another thread advanced the counter first, read it again and
        // retry. Results run from 1 to 0x00FFFFFF, and after 0x00FFFFFF the next result is 1.
        for (;;) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
