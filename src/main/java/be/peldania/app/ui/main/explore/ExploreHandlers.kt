package be.peldania.app.ui.main.explore

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import be.peldania.app.App
import be.peldania.app.data.model.Chat
import be.peldania.app.data.model.FeedbackButton
import be.peldania.app.data.model.Tribe
import be.peldania.app.extensions.snackbar
import be.peldania.app.manager.HawkManager
import be.peldania.app.ui.chat.ChatActivity
import be.peldania.app.ui.main.MainActivity
import be.peldania.app.ui.main.explore.feedbackbottomsheet.FeedbackBottomSheetFragment
import com.orhanobut.hawk.Hawk

class FeedbackButtonClickHandler(private val fragment: ExploreFragment) : (FeedbackButton) -> Unit {
    /**
     * The sheet is shown in the fragment's child manager, so it goes away with Explore.
     */
    override fun invoke(button: FeedbackButton) =
        FeedbackBottomSheetFragment(button.id).show(fragment.childFragmentManager, FeedbackBottomSheetFragment::class.java.name)
}

/** Shows a failed request and stops the refresh spinner. */
open class ExploreErrorHandler(private val fragment: ExploreFragment) : (String) -> Unit {
    override fun invoke(message: String) = fragment.onError(message)
}

class MeetPeopleHandler(fragment: ExploreFragment) : ExploreErrorHandler(fragment)

class ActivityForTribeHandler(fragment: ExploreFragment) : ExploreErrorHandler(fragment)

class SpotlightLikeHandler(fragment: ExploreFragment) : ExploreErrorHandler(fragment)

class FeedLikeHandler(fragment: ExploreFragment) : ExploreErrorHandler(fragment)

/** The load on resume runs without the spinner, so only the message is shown. */
class ActivityForTribeResumeHandler(private val fragment: ExploreFragment) : (String) -> Unit {
    override fun invoke(message: String) = fragment.snackbar(message)
}

/**
 * Makes the picked tribe the active one, with its profile, colour and chat setting, and starts the
 * main screen anew so every screen and the Pusher channels follow it.
 */
class TribeSelectHandler(private val fragment: ExploreFragment) : (Tribe) -> Unit {
    override fun invoke(tribe: Tribe) {
        fragment.closeTopSheet()
        // Picking the current tribe only closes the sheet.
        if (tribe.isActiveTribe()) return
        Hawk.put("active_tribe", tribe.id)
        Hawk.put("current_profile", tribe.profile?.id)
        Hawk.put("theme_color", tribe.primary_color)
        // A tribe without hide_chat shows the chat.
        HawkManager.hideChat = tribe.hide_chat ?: false
        // Runs after the Hawk writes, since the Pusher connection follows the stored tribe and
        // profile.
        App.mPusherManager.configure()
        fragment.mActivity.apply {
            // CLEAR_TASK removes every activity of the task, so no screen of the old tribe stays
            // behind.
            startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
    }
}

/** Buttons by their order; one without an order goes last. */
class FeedbackButtonComparator : Comparator<FeedbackButton> {
    override fun compare(a: FeedbackButton, b: FeedbackButton) =
        (a.order ?: Int.MAX_VALUE).compareTo(b.order ?: Int.MAX_VALUE)
}

/** Opens the chat with the person and moves the bar to Talk, as Meet does. */
class ChatLookupHandler(private val fragment: ExploreFragment) : (Chat) -> Unit {
    override fun invoke(chat: Chat) {
        fragment.startActivity(Intent(fragment.mActivity, ChatActivity::class.java).putExtra("chat_id", chat.id))
        // Switching to Talk replaces this fragment, so it comes after the fragment has been used
        // to start the chat.
        fragment.mActivity.selectBottomBarItem(MainActivity.BottomBarItems.TALK)
    }
}

/** The lists inside the page's scroll view don't scroll themselves. */
open class NonScrollingLayoutManager(context: Context?) : LinearLayoutManager(context) {
    /**
     * With vertical scrolling off, the enclosing scroll view gets every vertical drag.
     */
    override fun canScrollVertically() = false
}

class RecentActivityLayoutManager(context: Context?) : NonScrollingLayoutManager(context)

class SpotlightLayoutManager(context: Context?) : NonScrollingLayoutManager(context)
