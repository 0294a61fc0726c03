/*
 * Fetches the totem names of the active tribe from the server and stores them in Realm as a
 * TotemNames object keyed by tribe, which getTotemNamesLive watches. The tribe id is read from
 * Hawk separately for the request, the stored record and the live query, falling back to -1 when
 * none is saved.
 */
package be.peldania.app.repository

import be.peldania.app.data.dao.TotemNamesDao
import be.peldania.app.data.dao.totemNamesDao
import be.peldania.app.data.model.TotemNames
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.networking.RestClientProtected

import com.orhanobut.hawk.Hawk

import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.Realm

class TotemNamesRepository(val realm: Realm = Realm.getDefaultInstance()) : BaseRepository() {

    val mTotemNamesDao: TotemNamesDao = realm.totemNamesDao()

    fun getTotemNamesLive(): RealmLiveData<TotemNames> =
        mTotemNamesDao.findTotemNamesForTribeLive(Hawk.get("active_tribe", -1L))

    fun updateTotemNames(
        onError: (String) -> Unit,
        onSuccess: (totemNames: TotemNames) -> Unit = {}
    ) {

        val disposable = RestClientProtected.getTotemNamesForTribes(
            Hawk.get(
                "active_tribe",
                -1L
            )
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // tribe_id is written into the JSON before storing, so the saved object carries
                // the same tribe id that findTotemNamesForTribeLive is later asked for.
                it.addProperty("tribe_id", Hawk.get("active_tribe", -1L))
                onSuccess(
                    mTotemNamesDao.createOrUpdateObjectFromJson(
                        TotemNames::class.java,
                        it.toString()
                    )
                )
            }, {
                onError(it.message.toString())
                it.printStackTrace()
            })
        addCall(disposable)
    }

}
