/*
 * Realm poll record; finish state comes from its timestamp, answer state from its answers' flags.
 */
package be.peldania.app.data.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class Poll constructor(
    @PrimaryKey var id: Long = -1,
    var enabled: Boolean = true,
    var finished_at: Long? = 0,
    var poll_answers: RealmList<PollAnswer> = RealmList(),
    var show_results: Boolean? = true,
    var created_at: Long = 0,
    var updated_at: Long = 0,
    var deleted_at: Long? = null) : RealmObject() {

    /**
     * finished_at is in seconds; null means never finished.
     */
    val isFinished get() = (finished_at?.times(1000) ?: Long.MAX_VALUE) < Date().time

    /**
     * True if any answer is answered, false with no answers.
     */
    fun hasAnAnswer() = poll_answers.map { it.answered }.run {
        if (isNotEmpty()) reduce { old, new -> old || new } else false
    }
}
