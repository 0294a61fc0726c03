/*
 * Holds one feed post in Realm with its text, media, tags, likes, comments and optional
 * attachment, poll and form, and derives a display time from published_at.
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
import java.util.Date

/**
 * Every parameter has a default, so Realm can create instances with no arguments; id is the
 * primary key and stays -1 until assigned.
 */
open class FeedItem(
        @PrimaryKey
        var id: Long = -1,

        var tribe_id : Long = -1,

        var title: String = "",
        var description: String? = null,

        var image: String = "",
        var likes_count : Int? = 0,
        var video: String? = "",
        var comments_count : Int? = 0,

        var images : RealmList<String> = RealmList(),

        var tags : RealmList<Tag>? = RealmList(),
        var likes : RealmList<Profile> = RealmList(),

        var comments : RealmList<Comment> = RealmList(),

        var attachment: Attachment? = null,

        var published_at : Long? = 0,
        var updated_at : Long? = 0,
        var created_at : Long? = 0,
        var deleted_at: Long? = null,
        var poll: Poll? = null,
        var disable_comments: Boolean? = false,
        var form: Form? = null,
        var labels: RealmList<Label> = RealmList(),
        var seen: Boolean = false
) : RealmObject() {

    /**
     * With no backing field, this is not persisted; it is rebuilt from the clock on each read, so
     * the chosen pattern changes once midnight passes.
     */
    val moment: String get() {
        val currentDate = Date(System.currentTimeMillis())
        // A null published_at becomes 0 before DateUtil.convertToCorrectTimestamp, and Date reads
        // the result as milliseconds.
        val postedDate = Date(DateUtil.convertToCorrectTimestamp(published_at ?: 0L))

        // Posts from the same calendar day use the "today" format
        return if (currentDate.date == postedDate.date && currentDate.month == postedDate.month && currentDate.year == postedDate.year){
            SimpleDateFormat(App.mContext.getString(R.string.date_format_today), ConfigurationCompat.getLocales(App.mContext.resources.configuration)[0]).format(postedDate)
        } else {
            // Both branches format with the first locale of the app context's current
            // configuration, using patterns from string resources.
            SimpleDateFormat(App.mContext.getString(R.string.date_format_other), ConfigurationCompat.getLocales(App.mContext.resources.configuration)[0]).format(postedDate)
        }
    }
}
