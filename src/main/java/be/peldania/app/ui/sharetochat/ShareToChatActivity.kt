/*
 * Screen for picking where to send content: it lists people and group chats from
 * ShareToChatViewModel, and a tap opens ChatActivity for the chosen chat. Tapping a person asks
 * the view model to create a chat, while tapping a group chat uses that chat directly. Both paths
 * end in onChatCreated, which forwards any ACTION_SEND payload this activity was launched with and
 * then finishes. LiveData observers push profiles and chats into the adapters installed by the
 * init methods.
 */
package be.peldania.app.ui.sharetochat

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import be.peldania.app.R
import be.peldania.app.adapters.ChatsAdapter
import be.peldania.app.adapters.MeetPeopleAdapter
import be.peldania.app.customviews.EmptyRecyclerView
import be.peldania.app.data.model.Chat
import be.peldania.app.data.model.Profile
import be.peldania.app.extensions.snackbar
import be.peldania.app.ui.chat.ChatActivity

class ShareToChatActivity : AppCompatActivity() {

    private lateinit var mViewModel: ShareToChatViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_to_chat)
        mViewModel = ViewModelProviders.of(this).get(ShareToChatViewModel::class.java)
        // Fetches start before the views are set up. Results arrive through the observed LiveData,
        // and failures go to onError, which shows a snackbar.
        mViewModel.updateChats(::onError)
        mViewModel.updateProfiles(::onError)
        initRecipientList()
        initGroupChats()
        // Observers are attached after both adapters exist, because the update methods cast the
        // current adapter of each list.
        initObservables()
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
    }

    private fun initGroupChats() {
        findViewById<EmptyRecyclerView>(R.id.rvGroupChats).apply {
            adapter = ChatsAdapter(emptyList()){itemView,chat ->
                onChatCreated(chat)
            }
            layoutManager = LinearLayoutManager(this@ShareToChatActivity)
            setEmptyView(this@ShareToChatActivity.findViewById<TextView>(R.id.tvEmptyGroupList))
        }
    }

    private fun initObservables(){
        mViewModel.profiles.observe(this, Observer {
            // Null emissions are ignored, which leaves the previous list shown.
            if (it != null) updateRecipients(it)
        })
        mViewModel.chats.observe(this, Observer {
            if (it != null) updateGroupChats(it)
        })
    }

    private fun updateGroupChats(chats: List<Chat>) {
        val adapter = findViewById<EmptyRecyclerView>(R.id.rvGroupChats).adapter as ChatsAdapter
        adapter.data = chats
        adapter.notifyDataSetChanged()
    }

    private fun updateRecipients(recipients: List<Profile>) {
        val adapter = findViewById<EmptyRecyclerView>(R.id.rvRecipients).adapter as MeetPeopleAdapter
        adapter.updateData(recipients)
        adapter.notifyDataSetChanged()
    }

    private fun initRecipientList() {
        findViewById<EmptyRecyclerView>(R.id.rvRecipients).apply {
            adapter = MeetPeopleAdapter(emptyList(), {itemView, profile ->
                mViewModel.createChat(profile.id, ::onError, ::onChatCreated)
            })
            layoutManager = object : LinearLayoutManager(this@ShareToChatActivity){
                override fun canScrollVertically() = false
            }
            setEmptyView(this@ShareToChatActivity.findViewById<TextView>(R.id.tvEmptyList))
        }
    }

    fun onError(message: String){
        snackbar(this, message)
    }

    fun onChatCreated(chat: Chat){
        val intent = Intent(this, ChatActivity::class.java)
        intent.putExtra("chat_id", chat.id)

        // Only a share intent carries a payload. Plain text is copied as SHARED_TEXT, and anything
        // else is treated as a stream Uri.
        if (this.intent?.action == Intent.ACTION_SEND){
            intent.putExtra("SHARED_INTENT", true)
            if (this.intent?.type == "text/plain") {
                intent.putExtra("SHARED_TEXT", this.intent?.getStringExtra(Intent.EXTRA_TEXT))
            }
            else {
                val imageUri = this.intent?.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
                Log.d("SHAREURI", "$imageUri")
                // SHARED_IMAGE is true when the MIME type contains "image". SHARED_URI holds the
                // Uri as a string, which becomes "null" if the extra was absent or not a Uri.
                intent.putExtra("SHARED_IMAGE", this.intent?.type?.contains("image"))
                intent.putExtra("SHARED_URI", "$imageUri")
            }
        }

        startActivity(intent)
        // Finishing removes this picker from the back stack, so going back from the chat does not
        // return here.
        finish()
    }
}
