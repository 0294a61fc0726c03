/*
 * Stores one activity entry as a Realm object that may link to an Event or a FeedItem. It also
 * formats its update time for display. The date getter compares the update time with the current
 * clock. It then picks the today pattern or the other-day pattern from string resources, using the
 * first locale in the app configuration. The companion constants hold the values compared against
 * scope, type and model_type.
 */
package be.peldania.app.data.model

import androidx.core.os.ConfigurationCompat

import be.peldania.app.App
import be.peldania.app.R
import be.peldania.app.util.DateUtil

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Realm can subclass this class because it is open, and can build it without arguments because
 * every field has a default.
 */
open class ActivityItem(
    @PrimaryKey
    var id: Long = 0,
    var tribe_id: Long = 0,
    var profile_id: Long? = 0,
    var image: String? = null,
    var title: String = "",
    var type: String = "",
    var event: Event? = null,
    var feed_item: FeedItem? = null,
    var model_type: String = "",

    //TODO CHECK DATA TYPE
    var created_at: Long? = 0,
    var updated_at: Long? = 0,
    var scope:String? = ""
): RealmObject() {

    val date : String get() {
        val today = Calendar.getInstance()
        today.setTimeInMillis(System.currentTimeMillis())

        val itemDate = Calendar.getInstance()
        // A null updated_at is taken as 0 and passed through DateUtil.convertToCorrectTimestamp
        // before it is used as milliseconds.
        itemDate.setTimeInMillis(DateUtil.convertToCorrectTimestamp(updated_at ?: 0))

        return if (DateUtil.isSameDay(today, itemDate)) {
            val sdf = SimpleDateFormat(
                App.mContext.getString(R.string.date_format_today),
                ConfigurationCompat.getLocales(App.mContext.resources.configuration)[0]);
            sdf.format(itemDate.time)
        } else {
            val sdf = SimpleDateFormat(
                App.mContext.getString(R.string.date_format_other),
                ConfigurationCompat.getLocales(App.mContext.resources.configuration)[0]);
            sdf.format(itemDate.time)
        }

    }

    companion object {
        const val SCOPE_TRIBE:String = "tribe"
        const val SCOPE_PROFILE:String = "profile"

        const val TYPE_COMMENT:String = "comment"
        const val TYPE_LIKE = "like"
        const val TYPE_PARTICIPATE:String = "participate"

        const val MODEL_TYPE_EVENT = "Event"
        const val MODEL_TYPE_FEED = "Feed"
    }
}
