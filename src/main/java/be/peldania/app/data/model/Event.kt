package be.peldania.app.data.model

import androidx.core.os.ConfigurationCompat
import be.peldania.app.App
import be.peldania.app.R
import be.peldania.app.util.DateUtil.isSameDay
import be.peldania.app.util.DateUtil
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Realm model class, so it is open with default values for every field; id defaults to -1 and type
 * to EVENT.
 */
open class Event(
    /**
     * The id of this particular event
     */
    @PrimaryKey open var id: Long = -1,

    open var tribe_id: Long = -1,

    /**
     * The title of this particular event
     */
    open var title: String = "",

    /**
     * The description of this particular event
     */
    open var description: String? = "",

    /**
     * The location description of this particular event
     */
    open var location: String? = "",

    /**
     * The amount of participants to this particular event
     */
    open var participants_count: Long? = 0,

    /**
     * The timestamp of when participation for this particular event closes
     */
    open var can_participate_until: Long? = 0,

    /**
     * The image of this particular event
     */
    open var image: String? = null,

    /**
     * The video of this particular event
     */
    open var video: String? = null,

    /**
     * The timestamp representing the start of this particular event
     */
    open var start_date: Long? = 0,

    /**
     * The type of this particular event
     */
    open var type: String = EVENT,

    /**
     * The tags of this particular event
     */
    open var tags: RealmList<Tag>? = RealmList(),

    /**
     * The timestamp representing the end of this particular event
     */
    open var end_date: Long? = 0,

    /**
     * The list of profile objects who are participating
     * to this particular event
     */
    open var participants: RealmList<Profile> = RealmList(),

    /**
     * Your participation status for this event
     */
    open var participation: Boolean? = null,

    /**
     * Your participation status in this event
     */
    open var participation_status: String? = null,

    /**
     * True if this event is a full day event without exact time
     */
    open var full_day: Boolean? = false,

    /**
     * All comments on this event
     */
    open var comments: RealmList<Comment> = RealmList(),

    /**
     * The attachment of this event
     */
    open var attachment: Attachment? = null,

    /**
     * The timestamp represented on which this event was
     * put in the trash.
     */
    open var deleted_at: Long? = null,

    /**
     * If true, comments are not allowed on this event.
     */
    open var disable_comments: Boolean? = false,

    open var form: Form? = null,

    /**
     * Every label that has been added to this event
     */
    open var labels: RealmList<Label> = RealmList(),

    /**
     * The maximum participant this event can hold.
     */
    open var max_participants: Int? = null

) : RealmObject() {

    /**
     * Return the date of this event in a readable format
     */
    val date: String get() {
        // now
        val now = Calendar.getInstance()
        now.timeInMillis = System.currentTimeMillis()

        // start timestamp
        val cal = Calendar.getInstance()
        // A null start_date is treated as 0 before conversion, so such an event formats as
        // whatever date that timestamp maps to rather than failing.
        cal.timeInMillis = DateUtil.convertToCorrectTimestamp(start_date ?: 0)

        // Today's events use a separate resource pattern from other days; the locale is the first
        // entry of the current configuration.
        val sdf = if (DateUtil.isSameDay(now, cal)) {
            SimpleDateFormat(
                App.mContext.getString(R.string.event_date_format_date_today),
                ConfigurationCompat.getLocales(App.mContext.resources.configuration)[0])
        } else {
            SimpleDateFormat(
                App.mContext.getString(R.string.event_date_format_date_other),
                ConfigurationCompat.getLocales(App.mContext.resources.configuration)[0])
        }

        return sdf.format(cal.time)
    }

    /**
     * Return the date span of this event in a readable format
     */
    val dateSpan: String get() {
        // now
        val now = Calendar.getInstance()
        now.timeInMillis = System.currentTimeMillis()

        // start timestamp
        val cal = Calendar.getInstance()
        cal.timeInMillis = DateUtil.convertToCorrectTimestamp(start_date ?: 0)

        // end timestamp
        val cal_e = Calendar.getInstance()
        cal_e.timeInMillis = DateUtil.convertToCorrectTimestamp(end_date ?: 0)

        // if start and end are on the same day, show only that date
        if (isSameDay(cal, cal_e)) {
            return date
        }

        // Each end of the span picks its own pattern, so a span starting today can mix the today
        // format with the span format for the end date.
        val sdf = if (DateUtil.isSameDay(now, cal)) {
            SimpleDateFormat(
                App.mContext.getString(R.string.event_date_format_date_today),
                ConfigurationCompat.getLocales(App.mContext.resources.configuration)[0])
        } else {
            SimpleDateFormat(
                App.mContext.getString(R.string.event_date_format_date_span_other),
                ConfigurationCompat.getLocales(App.mContext.resources.configuration)[0])
        }

        val sdf_e = if (DateUtil.isSameDay(now, cal_e)) {
            SimpleDateFormat(
                App.mContext.getString(R.string.event_date_format_date_today),
                ConfigurationCompat.getLocales(App.mContext.resources.configuration)[0])
        } else {
            SimpleDateFormat(
                App.mContext.getString(R.string.event_date_format_date_span_other),
                ConfigurationCompat.getLocales(App.mContext.resources.configuration)[0])
        }

        return "${sdf.format(cal.time)} - ${sdf_e.format(cal_e.time)}"
    }

    /**
     * Return the time span of this event in a readable format
     */
    val timeSpan: String get() {
        // Copied into locals so the null checks and conversions below work on one snapshot of the
        // mutable properties.
        val start_date = this.start_date
        val end_date = this.end_date

        val sdf_start = SimpleDateFormat(
            App.mContext.getString(R.string.event_date_format_time),
            ConfigurationCompat.getLocales(App.mContext.resources.configuration)[0])
        val sdf_end = SimpleDateFormat(
            App.mContext.getString(R.string.event_date_format_time),
            ConfigurationCompat.getLocales(App.mContext.resources.configuration)[0])

        // Both ends use the same time-only pattern and ignore the date, so an event crossing
        // midnight shows only the two clock times.
        return "${sdf_start.format(Date(DateUtil.convertToCorrectTimestamp(start_date ?: 0)))} - ${sdf_end.format(Date(
            DateUtil.convertToCorrectTimestamp(end_date ?: 0)))}"
    }

    val timeUntilParticipationClosing: String get() {
        val can_participate_until = this.can_participate_until
        // can_participate_until is taken as seconds and scaled to milliseconds before subtracting
        // the current time; a null deadline becomes 0, so the duration is negative and the result
        // reads as zero days.
        val duration = (can_participate_until ?: 0) * 1000 - System.currentTimeMillis()
        val day = 24 * 60 * 60 * 1000L

        return when {
            duration < 0 -> App.context.getString(R.string.x_days_abr, 0)
            // Whole days are truncated, so 47 hours (169,200,000 ms) divided by 86,400,000 gives
            // "1" day; exactly one day falls through to the hour branch and shows 24 hours.
            duration > day -> App.context.getString(R.string.x_days_abr, duration / day)
            // Only reached for durations between one hour and one day; an hour or less, like an
            // elapsed deadline, is shown as zero days rather than minutes.
            duration > 1000 * 60 * 60 -> App.context.getString(R.string.x_hours_abr, duration / (1000 * 60 * 60))
            else -> App.context.getString(R.string.x_days_abr, 0)
        }
    }

    val timeUntilParticipationClosingFullString: String get() {
        val can_participate_until = this.can_participate_until ?: 0
        val duration = can_participate_until * 1000 - System.currentTimeMillis()
        val day = 24 * 60 * 60 * 1000L

        val durationString = when {
            duration < 0 -> App.context.resources.getQuantityString(R.plurals.plural_x_day, 0, 0)
            // The quantity used to pick the plural form is the same truncated day count that is
            // printed, so 47 hours selects the "one" form.
            duration > day -> App.context.resources.getQuantityString(R.plurals.plural_x_day, (duration / day).toInt(), duration / day)
            duration > 1000 * 60 * 60 -> App.context.resources.getQuantityString(R.plurals.plural_x_hour, (duration / (1000 * 60 * 60)).toInt(), duration / (1000 * 60 * 60))
            else -> App.context.getString(R.string.x_days_abr, 0)
        }

        // closing timestamp
        val cal = Calendar.getInstance()
        // Uses the raw value times 1000 rather than DateUtil.convertToCorrectTimestamp, so the
        // closing date is formatted directly from the seconds value.
        cal.timeInMillis = can_participate_until * 1000

        // The pattern is fixed here rather than taken from a string resource, so only month names
        // follow the device locale, not the field order.
        val sdf = SimpleDateFormat("dd MMM HH:mm",
            ConfigurationCompat.getLocales(App.mContext.resources.configuration)[0])

        val formattedCalendar = sdf.format(cal.time)

        return App.context.getString(R.string.participate_until_x, formattedCalendar, durationString)
    }

    /**
     * Get's the participants as a string combining the amount of participants and
     * the maximum amount of participants. If there is no maximum, this will be set to '-'
     */
    val participantsString: String get() {
        // A null max_participants means no limit and is shown as "-", e.g. "3/-"; a null count is
        // shown as 0.
        return "${participants_count ?: 0}/${max_participants?.toString() ?: "-"}"
    }

    /**
     * returns the participation status of this event as a nullable
     * boolean. If the status is null, then the status is unknown.
     */
    val participationStatus: Boolean? get() {
        // Only GOING and NOT_GOING map to a value; UNKNOWN, null and any other string all give
        // null.
        return when (participation_status) {

            GOING -> true

            NOT_GOING -> false

            else -> null // UNKNOWN
        }
    }

    companion object {

        /**
         * Selected when you are intending on going to this event
         */
        const val GOING = "going"

        /**
         * Selected when you have stated that you are not going to this event
         */
        const val NOT_GOING = "not_going"

        /**
         * Selected when the given status is unknown
         */
        const val UNKNOWN = "unknown"

        /**
         * Event type of a regular event
         */
        const val EVENT = "event"

        /**
         * Event type of a seniority event
         */
        const val SENIORITY = "seniority"

        /**
         * Event type of a birthday event
         */
        const val BIRTHDAY = "birthday"
    }
}
