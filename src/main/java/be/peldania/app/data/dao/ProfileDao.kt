/*
 * Reads profiles by id, by tribe or all together, mostly as async live data. The private where()
 * gives every query the deleted_at-is-null filter.
 */
package be.peldania.app.data.dao

import be.peldania.app.data.model.Profile
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.data.util.RealmResultsLiveData
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.where

class ProfileDao(db: Realm) : Dao<Profile>(db) {

    private fun where(): RealmQuery<Profile> = db.where<Profile>().equalTo("deleted_at", null as Long?)

    /**
     * The id is resolved once, at the call: the first user's first active tribe's profile, or -1L
     * if any step is missing. Later tribe switches are therefore not followed by this live data.
     */
    fun findCurrentProfileLive() =
        where().equalTo("id", db.userDao().findFirst()?.tribes?.find { it.isActiveTribe() }?.profile?.id ?: -1L)
            .findFirstAsync()
            .asLiveData()

    /**
     * Profiles are sorted by first_name, with last_name breaking ties.
     */
    fun findAllInTribeLive(tribeId: Long) =
        where().equalTo("tribe_id", tribeId)
            .sort("first_name", Sort.ASCENDING, "last_name", Sort.ASCENDING)
            .findAllAsync()
            .asLiveData()

    fun findAll(): RealmResults<Profile> = where().findAll()

    fun findAllLive() = where().findAllAsync().asLiveData()

    fun findFirstLive(): RealmLiveData<Profile> = where().findFirstAsync()!!.asLiveData()

    fun findProfileById(profileId: Long): Profile? = where().equalTo("id", profileId).findFirst()
    fun findFirst(): Profile? = where().findFirst()

    fun findProfileByIdLive(profileId: Long): RealmLiveData<Profile> =
        where().equalTo("id", profileId).findFirstAsync().asLiveData()

    /**
     * Profiles whose order equals Long.MAX_VALUE are left out, and the rest come in ascending
     * order.
     */
    fun findMeetProfilesLive(tribeId: Long): RealmResultsLiveData<Profile> =
        where().equalTo("tribe_id", tribeId).notEqualTo("order", Long.MAX_VALUE).sort("order").findAllAsync().asLiveData()
}
