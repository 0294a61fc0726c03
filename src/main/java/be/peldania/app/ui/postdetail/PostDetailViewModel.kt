/*
 * Backs the detail screen of one post, whose id is fixed at construction. It exposes the post and
 * the current profile as live values from the repositories. Like and comment actions go to
 * FeedRepository tagged with the tribe id stored in Hawk under "active_tribe", or -1 if none is
 * stored. updateFeedItem fetches the post and then swaps in a new live source, so screens must
 * observe feedItem again after onSuccess.
 */
package be.peldania.app.ui.postdetail

import androidx.lifecycle.ViewModel

import be.peldania.app.repository.FeedRepository
import be.peldania.app.repository.ProfileRepository
import be.peldania.app.util.singleArgViewModelFactory

import com.orhanobut.hawk.Hawk

class PostDetailViewModel(val postId: Long) : ViewModel() {
    companion object {
        /**
         * Builds this model from one argument, which becomes postId.
         */
        val factory = singleArgViewModelFactory(::PostDetailViewModel)
    }

    private val mProfileRepository = ProfileRepository()
    var feedItem = FeedRepository.getSpecificFeedItemLive(postId)
    var currentProfileLive = mProfileRepository.getCurrentProfileLive()

    fun likeFeed(feedItemId: Long, like: Boolean, onError: (String) -> Unit) {
        FeedRepository.likeFeed(
            tribeId = Hawk.get("active_tribe", -1L),
            feedItemId = feedItemId,
            like = like,
            onError = onError
        )
    }

    fun commentOnFeed(
        feedItemId: Long,
        message: String,
        onError: (String) -> Unit,
        onSuccess: () -> Unit = {}
    ) {
        FeedRepository.commentOnFeed(
            tribeId = Hawk.get("active_tribe", -1L),
            feedItemId = feedItemId,
            commentText = message,
            onError = onError,
            onSuccess = onSuccess
        )
    }

    fun updateFeedItem(onSuccess: () -> Unit, onError: (String?) -> Unit) =
        FeedRepository.getFeedItem(postId, {
            // Replaces the object rather than its value, so observers still attached to the old
            // feedItem get no update from this one.
            feedItem = FeedRepository.getSpecificFeedItemLive(postId)
            onSuccess.invoke()
        }, onError)


    fun answerPoll(pollId: Long, answerIds: List<Long>, onError: (String?) -> Unit) =
        FeedRepository.answerPolls(
            this.feedItem?.value?.id ?: -1,
            pollId,
            answerIds, onError
        )

    override fun onCleared() {
        super.onCleared()
        // Calls FeedRepository.disposeCalls() when this model is cleared.
        FeedRepository.disposeCalls()
    }
}
