/*
 * Stores a comment as a Realm object keyed by id, linked to a tribe id, a profile id and an
 * optional profile. The computed date property formats the creation time as text for display. It
 * uses the "today" format for comments made on the current calendar day and the "other" format for
 * all others, both in the device's first configured locale.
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

open class Comment(
    @PrimaryKey
    var id: Long = -1,
    var tribe_id: Long = -1,
    var profile_id: Long = -1,
    var comment: String = "",
    var updated_at: Long? = 0,
    var created_at: Long? = 0,
    var profile: Profile? = null
) : RealmObject() {

    val date: String get() {
        val now = Calendar.getInstance()
        now.timeInMillis = System.currentTimeMillis()
        val sent = Calendar.getInstance()
        // A null created_at falls back to 0 and is passed through
        // DateUtil.convertToCorrectTimestamp before it is set as Calendar milliseconds.
        sent.timeInMillis = DateUtil.convertToCorrectTimestamp(created_at ?: 0)
        return if (DateUtil.isSameDay(now, sent)) {
            SimpleDateFormat(
                App.mContext.getString(R.string.message_date_format_today),
                ConfigurationCompat.getLocales(App.mContext.resources.configuration)[0]
            ).format(sent.time)
        } else {
            SimpleDateFormat(
                App.mContext.getString(R.string.message_date_format_other),
                ConfigurationCompat.getLocales(App.mContext.resources.configuration)[0]
            ).format(sent.time)
        }
    }
}
