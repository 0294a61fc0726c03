/*
 * Realm-persisted tribe question that owns a RealmList of Answer objects plus nullable timestamps.
 */
package be.peldania.app.data.model

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Every parameter has a default, so Kotlin also generates the no-argument constructor Realm uses
 * to build objects.
 */
open class Question(@PrimaryKey var id : Long = -1,
                    var tribe_id: Long = -1,
                    var question : String = "",
                    var created_at: Long? = -1,
                    var updated_at: Long? = -1,
                    var answers: @JvmSuppressWildcards RealmList<Answer>? = RealmList(),
                    var deleted_at : Long? = null
                    ) : RealmObject()
