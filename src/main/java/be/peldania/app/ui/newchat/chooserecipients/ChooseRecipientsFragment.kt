/*
 * Lets the user pick a profile to chat with, then opens that chat. When the activity is created,
 * the fragment starts a profile refresh, builds the recipient list and observes the profiles to
 * refill it. Tapping a profile asks the ViewModel to create a chat. onChatCreated then opens
 * ChatActivity, passes along any content shared into the hosting activity, and finishes that
 * activity. The list must be set up before observing, because each update casts the existing
 * adapter.
 */
package be.peldania.app.ui.newchat.chooserecipients

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import be.peldania.app.R
import be.peldania.app.adapters.MeetPeopleAdapter
import be.peldania.app.data.model.Chat
import be.peldania.app.data.model.Profile
import be.peldania.app.extensions.snackbar
import be.peldania.app.ui.chat.ChatActivity

import kotlinx.android.synthetic.main.fragment_choose_recipients.*

class ChooseRecipientsFragment : Fragment() {

    companion object {
        fun newInstance() = ChooseRecipientsFragment()
    }

    private lateinit var mViewModel: ChooseRecipientsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_choose_recipients, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The ViewModel is scoped to this fragment, so it lives through configuration changes of
        // the fragment.
        val viewModel = ViewModelProviders.of(this).get(ChooseRecipientsViewModel::class.java)

        // Starts the refresh before anything is observed; failures show up as a snackbar through
        // onError.
        viewModel.updateProfiles(::onError)

        mViewModel = viewModel

        // Must run before initObservables, since updateRecipients casts rvRecipients.adapter to
        // MeetPeopleAdapter and would fail on a null adapter.
        initRecipientList()

        initObservables()

        ivBack.setOnClickListener {
            activity?.onBackPressed()
        }

    }

    private fun initObservables() {
        mViewModel.profiles.observe(this, Observer { profiles ->
                    if (profiles == null) return@Observer

                    updateRecipients(profiles)
                })

    }

    private fun updateRecipients(recipients: List<Profile>) {
        val adapter = rvRecipients.adapter as MeetPeopleAdapter
        adapter.updateData(recipients)
        // Redraws the whole list after each change, because the adapter gets a full new list.
        adapter.notifyDataSetChanged()
    }

    private fun initRecipientList() {
        // Starts empty until the first profile update arrives. A row click creates a chat with
        // that profile's id.
        rvRecipients.adapter = MeetPeopleAdapter(listOf()) { _, profile ->
            mViewModel.createChat(profile.id, ::onError, ::onChatCreated)
        }

        rvRecipients.layoutManager = activity.let { LinearLayoutManager(it) }

        rvRecipients.setEmptyView(tvEmptyList)
    }

    fun onError(message: String) {
        snackbar(this, message)
    }

    // Opens the new chat, passing along content shared into the app
    internal fun onChatCreated(chat: Chat) {
        val shareIntent = Intent(activity, ChatActivity::class.java)
        shareIntent.putExtra("chat_id", chat.id)
        // The comparison is false when the host intent has no action, so only ACTION_SEND intents
        // forward shared content.
        if (activity?.intent?.action.equals(Intent.ACTION_SEND)) {
            shareIntent.putExtra("SHARED_INTENT", true)
            if (activity?.intent?.type.equals("text/plain")) {
                val shareText = activity?.intent?.getStringExtra(Intent.EXTRA_TEXT)
                shareIntent.putExtra("SHARED_TEXT", shareText)
            } else {
                // Any non-text type is treated as a stream. The safe cast gives null if the extra
                // is missing or is not a Uri.
                val shareUri = activity?.intent?.getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri
                Log.d("SHAREURI", shareUri.toString())
                // True for types such as "image/png", and null when the intent has no type.
                shareIntent.putExtra("SHARED_IMAGE", activity?.intent?.type?.contains("image"))
                shareIntent.putExtra("SHARED_URI", shareUri.toString())
            }
        }
        startActivity(shareIntent)
        // Finishes the host, so pressing back from the chat does not return to the picker.
        activity?.finish()
    }
}
