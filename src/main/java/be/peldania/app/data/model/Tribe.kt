package be.peldania.app.data.model

import com.orhanobut.hawk.Hawk

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * A tribe the user belongs to, with its settings and its profile of the user.
 */
open class Tribe(
    @PrimaryKey var id: Long = -1,
    var name: String = "",
    var logo: String? = null,
    var language: String = "",
    var primary_color: String? = null,
    var support_email: String? = null,
    var hide_chat: Boolean? = false,
    var disable_chat: Boolean? = false,
    var hide_groups: Boolean? = false,
    var can_change_totem_name: Int = 0,
    var profile: Profile? = null,
    var labels: RealmList<Label> = RealmList(),
    var feedback_buttons: RealmList<FeedbackButton> = RealmList(),
    var topic_groups: RealmList<TopicGroup> = RealmList(),
    var created_at: Long? = 0,
    var updated_at: Long? = 0
) : RealmObject() {

    /**
     * True for the tribe stored under "active_tribe".
     */
    fun isActiveTribe() = id == Hawk.get("active_tribe", -1L)

    /**
     * Only the value 1 allows changing the totem name; 0 and any other number do not.
     */
    val canChangeTotem: Boolean
        get() = can_change_totem_name == 1
}
