/*
 * Holds Realm-backed live queries for one topic group type and refreshes its topics from the
 * network. Both live values are built once in the constructor from a Realm instance owned by this
 * view model and closed in onCleared. updateTopics fetches topics for the tribe stored in Hawk and
 * writes the JSON into Realm, so observers of the topic query see the new rows. Network
 * subscriptions are kept in mDisposables until cleared.
 */
package be.peldania.app.ui.topicgroupdetail

import androidx.lifecycle.ViewModel

import be.peldania.app.data.dao.topicDao
import be.peldania.app.data.dao.topicGroupDao
import be.peldania.app.data.model.Topic
import be.peldania.app.data.model.TopicGroup
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.networking.RestClientProtected
import be.peldania.app.util.singleArgViewModelFactory

import com.orhanobut.hawk.Hawk

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.realm.Realm

class TopicGroupDetailViewModel(topicGroupType: String) : ViewModel() {
    /**
     * Realm instances are confined to their thread. This one is created where the view model is
     * built, and the write in updateTopics is moved to the main thread.
     */
    private val realm = Realm.getDefaultInstance()

    private val topicsLive: RealmResultsLiveData<Topic> =
        realm.topicDao().findTopicsByTypeLive(topicGroupType)

    private val topicGroupLive: RealmLiveData<TopicGroup> =
        realm.topicGroupDao().findFirstLiveByType(topicGroupType)

    val mDisposables = CompositeDisposable()

    fun getTopicsLive(): RealmResultsLiveData<Topic> = topicsLive

    fun getTopicGroupLive(): RealmLiveData<TopicGroup> = topicGroupLive

    companion object {
        /**
         * The constructor reference lets the single factory argument reach the constructor as the
         * group type.
         */
        val FACTORY = singleArgViewModelFactory(::TopicGroupDetailViewModel)
    }

    fun updateTopics(onError: (String?) -> Unit) {
        mDisposables.add(
            RestClientProtected.getTopicsInTribe(Hawk.get("active_tribe"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    realm.topicDao().createOrUpdateAllFromJson(
                        Topic::class.java,
                        it.toString()
                    )
                }, { onError(it.message) })

        )
    }

    fun disposeAllCalls() {
        // clear disposes the current subscriptions but leaves the container usable for later adds.
        mDisposables.clear()
    }

    override fun onCleared() {
        super.onCleared()
        // Live results from this instance are no longer valid after close.
        realm.close()
    }
}
