/*
 * Realm-persisted spotlight post that holds its author profile, like count and likers, and derives
 * a display date from them. The date getter compares updated_at with the current day and picks one
 * of two localized format strings from App.mContext. That context must therefore be set before the
 * date is read.
 */
package be.peldania.app.data.model

import androidx.core.os.ConfigurationCompat

import be.peldania.app.App
import be.peldania.app.R
import be.peldania.app.util.DateUtil

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.text.SimpleDateFormat
import java.util.Calendar

open class Spotlight(@PrimaryKey var id: Long =-1,
                     var tribe_id: Long = -1,
                     var message: String = "",
                     var likes_count: Int = 0,
                     var updated_at: Long? = 0L,
                     var created_at: Long? = 0L,
                     var profile: Profile? = null,
                     var liked : Boolean = false,
                     var deleted_at : Long? = null,
                     var likers: @JvmSuppressWildcards RealmList<Profile> = RealmList()
                     ) : RealmObject() {

    /**
     * Computed on every read and never stored, because a getter-only property has no backing field
     * for Realm to persist.
     */
    val date: String get() {
        val today = Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis() }

        val cal = Calendar.getInstance().apply {
            // A null updated_at falls back to 0L, then passes through
            // DateUtil.convertToCorrectTimestamp before being assigned to timeInMillis.
            timeInMillis = DateUtil.convertToCorrectTimestamp(updated_at ?: 0L)
        }

        // Both branches format cal.time with the first locale of the current configuration. Only
        // the resource pattern differs: one for today, one for any other day.
        return if (DateUtil.isSameDay(today,cal)) {
            SimpleDateFormat(
                    App.mContext.getString(R.string.event_date_format_date_today),
                    ConfigurationCompat.getLocales(App.mContext.getResources().getConfiguration())[0]).format(
                    cal.time
                                                                                                       )
        } else {
            SimpleDateFormat(
                    App.mContext.getString(R.string.event_date_format_date_other),
                    ConfigurationCompat.getLocales(App.mContext.getResources().getConfiguration())[0]).format(
                    cal.time
                                                                                                       )
        }
    }
}
