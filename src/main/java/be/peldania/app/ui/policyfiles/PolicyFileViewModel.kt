/*
 * Holds a live query of one topic, created only when setPolicy is called; the Realm instance is
 * opened at construction unless one is passed in.
 */
package be.peldania.app.ui.policyfiles

import androidx.lifecycle.ViewModel
import be.peldania.app.data.dao.topicDao
import be.peldania.app.data.model.Topic
import be.peldania.app.data.util.RealmLiveData
import io.realm.Realm

class PolicyFileViewModel(
    val realm: Realm = Realm.getDefaultInstance()
) : ViewModel() {

    var policy: RealmLiveData<Topic>? = null

    fun setPolicy(topicId: Long) {
        policy = realm.topicDao().findTopicByIdLive(topicId)
    }
}
