/*
 * Checks that TimeUtil.isToday compares a timestamp's calendar day with today's, with local
 * midnight as the boundary, computed through the default-zone Calendar.
 */
package com.r2.diablo.arch.library.base.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Home screen shows its notice once a day: TimeUtil.isToday is the rule it rests on. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

    @Test
    public void isTodayComparesCalendarDaysNotSpans() {
        Calendar startOfToday = Calendar.getInstance();
        startOfToday.set(Calendar.HOUR_OF_DAY, 0);
        startOfToday.set(Calendar.MINUTE, 0);
        startOfToday.set(Calendar.SECOND, 0);
        startOfToday.set(Calendar.MILLISECOND, 0);
        long midnight = startOfToday.getTimeInMillis();

        assertTrue(TimeUtil.isToday(System.currentTimeMillis()));
        // Local midnight itself counts as today.
        assertTrue(TimeUtil.isToday(midnight));
        // One millisecond earlier falls on yesterday, so the check goes by calendar day, not by a
        // 24-hour span.
        assertFalse(TimeUtil.isToday(midnight - 1));
        // The epoch never counts as today.
        assertFalse(TimeUtil.isToday(0L));
    }
}
