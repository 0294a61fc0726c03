/*
 * Shows the user's archived chats in a list and lets them unarchive one by tapping or swiping it.
 * The view model's live query of archived chats drives the list: every emission replaces the
 * adapter data wholesale and redraws all rows. Both tap and swipe call unArchiveChat with archive
 * set to false and report failures through a snackbar. The list must be built before observing
 * starts, because updateArchivedList casts the existing adapter to ChatsAdapter.
 */
package be.peldania.app.ui.archivedchats

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import be.peldania.app.App
import be.peldania.app.R
import be.peldania.app.adapters.ChatsAdapter
import be.peldania.app.data.model.Chat
import be.peldania.app.extensions.snackbar
import kotlinx.android.synthetic.main.activity_archived_chats.*

class ArchivedChatsActivity : AppCompatActivity() {

    private lateinit var mViewModel: ArchivedChatsViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_archived_chats)

        mViewModel = ViewModelProviders.of(this).get(ArchivedChatsViewModel::class.java)

        initArchivedList()
        initObservables()

        ivBack.setOnClickListener {
            onBackPressed()
        }
    }

    private fun initObservables() {
        mViewModel.archivedChats.observe(this, Observer {
            updateArchivedList(it)
        })
    }

    private fun updateArchivedList(archivedList: List<Chat>) {
        val adapter = rvArchived.adapter as ChatsAdapter
        adapter.data = archivedList
        // The whole list is redrawn because the data is swapped without any diff.
        adapter.notifyDataSetChanged()
    }

    private fun initArchivedList() {
        // The click handler ignores its first argument and uses only the tapped chat.
        rvArchived.adapter = ChatsAdapter(emptyList(), { _, chat: Chat ->
            mViewModel.unArchiveChat(chat.id, false, this::snackbar)
        })
        rvArchived.layoutManager = LinearLayoutManager(this)
        rvArchived.setEmptyView(tvEmptyList)

        val itemTouchHelper =
            ItemTouchHelper(SwipeToUnarchiveHandler(App.mContext) {
                val adapter = rvArchived.adapter as ChatsAdapter
                // The swiped holder's position indexes adapter.data, so it relies on the data
                // matching the rows on screen.
                val chat = adapter.data[it.adapterPosition]
                mViewModel.unArchiveChat(chat.id, false, this::snackbar)
            })
        itemTouchHelper.attachToRecyclerView(rvArchived)
    }
}
