/*
 * Single shared access point to the active tribe, whose id is saved under "active_tribe" in Hawk.
 * It reads the stored Tribe either once or as live data, and posts user feedback for that tribe to
 * the server. It holds one Realm instance and one DAO for as long as the object lives.
 */
package be.peldania.app.repository

import be.peldania.app.data.dao.TribeDao
import be.peldania.app.data.dao.tribeDao
import be.peldania.app.data.model.Tribe
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.networking.RestClientProtected

import com.orhanobut.hawk.Hawk

import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.Realm

import okhttp3.MultipartBody

object TribeRepository : BaseRepository() {

    private val realm: Realm = Realm.getDefaultInstance()
    private val dao: TribeDao = realm.tribeDao()

    fun getActiveTribeLive(): RealmLiveData<Tribe> {
        val activeTribeId: Long = Hawk.get("active_tribe")
        return dao.findTribeByIdLive(activeTribeId)
    }

    val activeTribe: Tribe? get() {
        val activeTribeId: Long = Hawk.get("active_tribe")
        return dao.findTribeById(activeTribeId)
    }

    fun sendFeedback(
        message: String,
        file: MultipartBody.Part?,
        buttonId: Int,
        onError: (errorMessage: String) -> Unit,
        onSuccess: () -> Unit
    ) {


        // Results are observed on the main thread, so onSuccess and onError may touch the UI. The
        // tribe id falls back to -1 when none is saved.
        RestClientProtected.sendFeedback(Hawk.get("active_tribe", -1L), message, file, buttonId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onSuccess()
            }, {
                onError(it.message.toString())
                it.printStackTrace()
            })
    }

}
