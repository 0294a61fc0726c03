/*
 * Exposes the active tribe from Realm as live data and refreshes its topics from the REST client.
 * updateTopics writes each server result into Realm on the main thread. Its subscriptions are held
 * in one composite so that disposeAllCalls can cancel any that are still pending.
 */
package be.peldania.app.ui.main.info

import androidx.lifecycle.ViewModel
import be.peldania.app.data.dao.tribeDao
import be.peldania.app.data.dao.topicDao
import be.peldania.app.data.model.Topic
import be.peldania.app.data.model.Tribe
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.networking.RestClientProtected
import com.orhanobut.hawk.Hawk
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.realm.Realm

class InfoViewModel(val realm: Realm = Realm.getDefaultInstance()) : ViewModel() {
    val tribeLive: RealmLiveData<Tribe>
    private val mDisposables: CompositeDisposable

    init {
        // The tribe id is read once here, while updateTopics reads the key again on every call.
        tribeLive = realm.tribeDao().findTribeByIdLive(Hawk.get<Long>("active_tribe"))
        mDisposables = CompositeDisposable()
    }

    fun updateTopics(onError: (message: String?) -> Unit) {

        mDisposables.add(RestClientProtected.getTopicsInTribe(Hawk.get<Long>("active_tribe"))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                realm.executeTransaction {
                    // Deleting every Topic first drops topics the server no longer returns; inside
                    // executeTransaction, a failing insert rolls the deletion back.
                    realm.delete(Topic::class.java)
                    realm.topicDao().createOrUpdateAllFromJson(Topic::class.java, result.toString())
                }
            }, { error ->
                onError(error.message)
            })
        )

    }

    fun disposeAllCalls() {
        // Unlike dispose, clear leaves the composite usable, so later updateTopics calls can still
        // add their subscriptions.
        mDisposables.clear()
    }

}
