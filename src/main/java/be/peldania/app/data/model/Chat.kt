/*
 * Realm-persisted chat with its participants, messages and latest message. The derived profile
 * getter scans the participants and picks the other party by comparing each id with the current
 * profile id stored in Hawk.
 */
package be.peldania.app.data.model

import com.orhanobut.hawk.Hawk

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Chats of a user
 */
open class Chat(
    @PrimaryKey var id: Long = -1,
    var tribe_id: Long = -1,
    var type: String = "",
    var name: String = "",
    var image: String? = "",
    var last_message: ChatMessage? = null,
    var muted: Boolean? = false,
    var created_at: Long? = 0,
    var updated_at: Long? = 0,
    var archived_at: Long? = null,
    var deleted_at: Long? = null,
    var profiles: RealmList<Profile> = RealmList(),
    var messages: RealmList<ChatMessage> = RealmList(),
    var unread_messages_count: Int? = null
) : RealmObject() {

    // Reading yields the last participant that is not the current profile; writing stores the value as is
    var profile: Profile? = null
        get() {
            val profiles = profiles
            // Starting the iterator at size places it after the last element, so previous() walks
            // the list from the end toward the start.
            val i = profiles.listIterator(profiles.size)
            while (i.hasPrevious()) {
                val profile = i.previous()
                if (profile.id != Hawk.get("current_profile", -1L)) {
                    return profile
                }
            }
            // Reached when profiles is empty or when every entry has the current profile id.
            return null
        }
}
