/*
 * Holds a live query for one topic file, chosen by the id given at construction and limited to the
 * tribe stored in Hawk under active_tribe.
 */
package be.peldania.app.ui.policycontent

import androidx.lifecycle.ViewModel
import be.peldania.app.data.dao.topicFileDao
import be.peldania.app.data.model.TopicFile
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.util.singleArgViewModelFactory
import com.orhanobut.hawk.Hawk
import io.realm.Realm

class PolicyContentViewModel(var id: Long) : ViewModel() {
    companion object {
        val FACTORY = singleArgViewModelFactory(::PolicyContentViewModel)
    }

    /**
     * This runs once at construction, so the id and the tribe stay fixed for the view model's
     * life.
     */
    val topicFileLive: RealmLiveData<TopicFile> = Realm.getDefaultInstance().topicFileDao()
        .findTopicFileByIdLive(id, Hawk.get("active_tribe"))
}
