/*
 * Shows one chat's details: its name, image, participant list, and mute and archive buttons.
 * onCreate reads the chat id from the launching intent and hands it to the view model. It then
 * installs an empty participant adapter before subscribing to the chat's live data, because the
 * observer casts that adapter and fills it. Each chat update redraws the header, refills the
 * participants of non-private chats, and rebinds the mute and archive actions to the current chat.
 * Failures reported by the view model appear as a snackbar.
 */
package be.peldania.app.ui.chatdetail

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import be.peldania.app.R
import be.peldania.app.adapters.MeetPeopleAdapter
import be.peldania.app.customviews.CircularInitialsImageView
import be.peldania.app.customviews.EmptyRecyclerView
import be.peldania.app.data.model.Chat
import be.peldania.app.data.model.Profile
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.extensions.snackbar
import be.peldania.app.ui.profile.ProfileActivity
import be.peldania.app.ui.settings.customviews.ProfileActionButton
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.activity_chat_detail.*

class ChatDetailActivity : AppCompatActivity() {


    private var chatId: Long = 0
    private lateinit var mViewModel: ChatDetailViewModel




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_detail)


        mViewModel = ViewModelProviders.of(this).get(ChatDetailViewModel::class.java)
        // A missing "chat_id" extra gives -1, which is passed on unchanged.
        chatId = intent.getLongExtra("chat_id", -1)
        // This must run before initObservables: chatLive stays null until it is set, and the
        // observer would then never be attached.
        mViewModel.setChat(chatId)


        initParticipantsList()
        initObservables()

        ivBack.setOnClickListener {
            onBackPressed()
        }
    }


    private fun initParticipantsList() {
        // The adapter starts with no items and the observer replaces its data later. Tapping a
        // participant opens ProfileActivity with that profile's id.
        rvParticipants.adapter = MeetPeopleAdapter(
            listOf(),
            { _: View, profile: Profile ->
                val intent = Intent(this@ChatDetailActivity, ProfileActivity::class.java)
                intent.putExtra("profile_id", profile.id)
                startActivity(intent)
            }
        )
            .apply {
                notifyDataSetChanged()
            }
        rvParticipants.layoutManager = LinearLayoutManager(this)
        // The empty view shows whenever the adapter has no items, for example in a group where the
        // current user is the only member.
        rvParticipants.setEmptyView(tvEmptyList)
    }


    private fun initObservables() {
        val live = mViewModel.chatLive
        // The safe call means a null chatLive attaches no observer, and the screen keeps its
        // layout defaults.
        live?.observe(
            this,
            Observer { chat ->

                tvChatName.text = chat.name

                // leave the current user out of the participant list
                val profiles = chat.profiles.filter { !(it.id == Hawk.get<Long>("current_profile")) }
                    .toList()

                // The chat name must be non-empty because its first character becomes the fallback
                // initial; "Book club" gives "B".
                val char = chat.name.first().toString()
                ivProfile.setImage(chat.image, char, getThemeColor())


                tvName.text = chat.name
                // Private chats hide the whole participant section, so the adapter keeps whatever
                // data it last had.
                if (chat.type == "private") {
                    tvParticipants.visibility = View.GONE
                    rvParticipants.visibility = View.GONE
                } else {
                    val adapter = rvParticipants.adapter as MeetPeopleAdapter
                    // Sorting by first name runs on every update, so the list order does not
                    // depend on the order of chat.profiles.
                    adapter.data = profiles.sortedBy { it.first_name }
                    adapter.notifyDataSetChanged()
                }

                // The label and click action are rebound whenever the observed chat changes, so
                // each tap sends the opposite of the current muted state.
                if (chat.muted == false) {
                    pabMute.setText(getString(R.string.chat_detail_mute))
                    pabMute.setOnClickListener {
                        mViewModel.muteChat(chat.id, true, ::onError)
                    }
                } else {
                    pabMute.setText(getString(R.string.chat_detail_unmute))
                    pabMute.setOnClickListener {
                        mViewModel.muteChat(chat.id, false, ::onError)
                    }
                }

                pabArchive.setOnClickListener {
                    // The activity finishes with RESULT_ARCHIVED only on success; on failure the
                    // snackbar shows and the screen stays open.
                    mViewModel.archiveChat(chat.id, true, ::onError) {
                        setResult(RESULT_ARCHIVED)
                        finish()
                    }
                }

            }
        )
    }


    private fun onError(errorMessage: String) {
        snackbar(this, errorMessage)
    }




    override fun onDestroy() {
        super.onDestroy()
    }


    companion object {
        const val REQUEST_EXIT = 69
        /**
         * This result code tells the calling screen that the chat was archived.
         */
        const val RESULT_ARCHIVED = 999
    }


}
