/*
 * Unit tests pin DateUtil's rules: a timestamp in seconds is scaled to milliseconds, one in
 * milliseconds stays, and isSameDay compares calendar days, not the time between two moments.
 */
package be.peldania.app.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Calendar
import java.util.TimeZone

class DateUtilTest {

    @Test
    fun secondsBecomeMillisAndMillisStay() {
        assertEquals(1_700_000_000_000L, DateUtil.convertToCorrectTimestamp(1_700_000_000L))
        assertEquals(1_700_000_000_123L, DateUtil.convertToCorrectTimestamp(1_700_000_000_123L))
        assertEquals(DateUtil.getRatherLongerDate(1_700_000_000L), DateUtil.getRatherLongerDate(1_700_000_000_000L))
    }

    @Test
    fun sameDayComparesTheCalendarDayNotTheDistance() {
        fun at(year: Int, day: Int, hour: Int, minute: Int) = Calendar.getInstance(TimeZone.getTimeZone("Europe/Brussels")).apply {
            clear()
            set(year, Calendar.MARCH, day, hour, minute)
        }
        assertTrue(DateUtil.isSameDay(at(2024, 4, 0, 0), at(2024, 4, 23, 59)))
        // One minute apart across midnight is another day, and the same date a year apart is too.
        assertFalse(DateUtil.isSameDay(at(2024, 4, 23, 59), at(2024, 5, 0, 1)))
        assertFalse(DateUtil.isSameDay(at(2023, 4, 12, 0), at(2024, 4, 12, 0)))
    }
}
