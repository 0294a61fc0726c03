/*
 * Holds the live post for the clappers sheet. It stays null until setFeedItem is called, and the
 * held Realm is closed when this model is cleared.
 */
package be.peldania.app.ui.postdetail.clappersbottomsheet

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import be.peldania.app.data.model.FeedItem
import be.peldania.app.repository.FeedRepository

import io.realm.Realm

class ClappersBottomSheetViewModel(val realm: Realm = Realm.getDefaultInstance()) : ViewModel() {

    var feedItemLive: LiveData<FeedItem>? = null

    fun setFeedItem(feedItemId: Long) {
        feedItemLive = FeedRepository.getSpecificFeedItemLive(feedItemId)
    }

    override fun onCleared() {
        super.onCleared()
        realm.close()
    }
}
