/*
 * Realm-persisted chat message keyed by a UUID made on creation, so it has a primary key even
 * while id is still null. The date getter turns the creation time into display text. It uses one
 * string-resource format for messages from the current day and another for older ones, both in the
 * first locale of the device configuration.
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
import java.util.UUID

/**
 * Chat message of a user
 */
open class ChatMessage(
    var id: Long? = null,
    @PrimaryKey var external_id: String = UUID.randomUUID().toString(),
    var tribe_id: Long = -1,
    var conversation_id: Long = -1,
    var profile_id: Long = -1,
    var type: String = "",
    var text: String? = "",
    var created_at: Long? = System.currentTimeMillis() / 1000,
    var updated_at: Long? = 0,
    var deleted_at: Long? = null,
    var attachment: Attachment? = null,
    var thumbnail: String? = null,
    var profile: Profile? = null,
    var failedToSend: Boolean = false
) : RealmObject() {

    val date: String
        get() {
            val curCal = Calendar.getInstance()
            curCal.timeInMillis = System.currentTimeMillis()
            val messageCreatedAtCal = Calendar.getInstance()
            // created_at defaults to epoch seconds, while Calendar.timeInMillis takes
            // milliseconds, so the value goes through DateUtil.convertToCorrectTimestamp first; a
            // null created_at becomes 0.
            messageCreatedAtCal.timeInMillis = DateUtil.convertToCorrectTimestamp(created_at ?: 0)
            val messageCreatedAt: String
            messageCreatedAt =
                if (DateUtil.isSameDay(curCal, messageCreatedAtCal)) {
                    SimpleDateFormat(
                        App.mContext.getString(R.string.message_date_format_today),
                        ConfigurationCompat.getLocales(App.mContext.resources.configuration)[0]
                    ).format(messageCreatedAtCal.time)
                } else {
                    SimpleDateFormat(
                        App.mContext.getString(R.string.message_date_format_other),
                        ConfigurationCompat.getLocales(App.mContext.resources.configuration)[0]
                    ).format(messageCreatedAtCal.time)
                }

            return messageCreatedAt
        }

}
