/*
 * A ViewModel for the new-chat screen that holds no state.
 */
package be.peldania.app.ui.newchat

import androidx.lifecycle.ViewModel

class NewChatViewModel : ViewModel() {
}
