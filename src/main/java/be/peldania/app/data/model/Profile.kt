/*
 * Realm profile record with derived display values: initials and full name built from the name
 * fields, and an access countdown fraction computed from created_at (seconds) and
 * days_before_access.
 */
package be.peldania.app.data.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import org.joda.time.DateTime
import java.util.concurrent.TimeUnit

open class Profile(@PrimaryKey var id: Long = -1L,
                   var tribe_id: Long = -1L,
                   var email: String? = "",
                   var first_name: String = "",
                   var last_name: String = "",
                   var totem_name: String? = null,
                   var function: String? = "",
                   var phone: String? = "",
                   var image: String? = null,
                   var tags: RealmList<Tag>? = RealmList(),
                   var answers: RealmList<Answer>? = RealmList(),
                   var state: State? = null,
                   var workplace: String = "",
                   var progress: Float = 0f,
                   var updated_at: Long? = 0L,
                   var deleted_at: Long? = 0L,
                   var created_at: Long = 0L,
                   var extra: RealmList<String> = RealmList(),
                   var order: Long? = Long.MAX_VALUE,
                   var bio: String? = null,
                   var last_spotlight: Spotlight? = null,
                   var has_custom_image: Boolean = false,
                   var days_before_access: Int = 0) : RealmObject() {

  /**
   * Takes the first character of each non-empty name and uppercases the pair, e.g. "ann" and "lee"
   * give "AL"; both empty gives an empty string.
   */
  val initials: String get() {
    val str = (if (first_name != "") "${first_name[0]}" else "") + (if (last_name != "") "${last_name[0]}" else "")
    return str.toUpperCase()
  }

  /**
   * Always joins with one space, so an empty last name leaves a trailing space.
   */
  val fullName get() = "$first_name $last_name"

  /**
   * created_at is in seconds; whole days elapsed since then, 0 on the day itself.
   */
  private fun daysSinceCreation() = TimeUnit.MILLISECONDS.toDays(DateTime.now().millis - TimeUnit.SECONDS.toMillis(created_at)).toInt()

  /**
   * Fraction of the waiting period elapsed: days since creation over that plus days_before_access,
   * e.g. 3 and 7 give 0.3; both 0 give NaN.
   */
  fun getCountdownPercentage() = daysSinceCreation().toFloat() / (days_before_access + daysSinceCreation())

}
