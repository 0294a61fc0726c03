package be.peldania.app.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Accepts timestamps in seconds or milliseconds: 1_500 becomes 1_500_000, while 150_000_000_000 is
 * kept.
 */
object DateUtil {

    /**
     * Below this a timestamp is taken as seconds: 1e11 s lies in the year 5138, 1e11 ms in 1973.
     */
    private const val MILLIS_THRESHOLD = 100_000_000_000L

    /**
     * The backend stores epoch seconds while Calendar and Date want milliseconds; callers pass
     * both, so a seconds value is scaled up and a milliseconds value is kept.
     */
    fun convertToCorrectTimestamp(timestamp: Long): Long =
        if (Math.abs(timestamp) < MILLIS_THRESHOLD) timestamp * 1000 else timestamp

    /**
     * Each field is read in its own calendar's time zone, so both should share one. ERA keeps
     * same-numbered years of different eras apart.
     */
    fun isSameDay(a: Calendar, b: Calendar): Boolean =
        a.get(Calendar.ERA) == b.get(Calendar.ERA) &&
            a.get(Calendar.YEAR) == b.get(Calendar.YEAR) &&
            a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)

    /**
     * Weekday, day and month in the default locale, e.g. "Monday 4 March"; null counts as 0.
     */
    fun getRatherLongerDate(timestamp: Long?): String =
        SimpleDateFormat("EEEE d MMMM", Locale.getDefault()).format(Date(convertToCorrectTimestamp(timestamp ?: 0L)))
}
