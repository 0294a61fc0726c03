/*
 * Hosts the recipient picker for a new chat. It inflates the container layout, creates or reuses
 * the activity-scoped NewChatViewModel, and on a fresh start places ChooseRecipientsFragment in
 * the container.
 */
package be.peldania.app.ui.newchat

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import be.peldania.app.R
import be.peldania.app.ui.newchat.chooserecipients.ChooseRecipientsFragment

/** Picks the person to start a chat with; ChooseRecipientsFragment opens the chat. */
class NewChatActivity : AppCompatActivity() {

    private lateinit var mViewModel: NewChatViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_chat)
        mViewModel = ViewModelProviders.of(this).get(NewChatViewModel::class.java)
        // After recreation the fragment manager restores the fragment itself, so replacing it
        // again would rebuild it for no reason; commitNow applies the transaction before onCreate
        // returns.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction()
                .replace(R.id.newChatContainer, ChooseRecipientsFragment.newInstance())
                .commitNow()
    }
}
