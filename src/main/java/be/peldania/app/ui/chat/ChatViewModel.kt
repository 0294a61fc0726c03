/*
 * Backs the chat screen with one ChatRepository. setChat must be called before chatLive is read,
 * because chatLive stays null until then. The other methods pass their arguments and callbacks
 * unchanged to the repository, adding default message types and empty success callbacks. lastChat
 * holds the creation time in whole seconds and is handed to updateChatMessages.
 */
package be.peldania.app.ui.chat

import androidx.lifecycle.ViewModel
import be.peldania.app.data.model.Chat
import be.peldania.app.data.model.ChatMessage
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.repository.ChatRepository
import okhttp3.MultipartBody

class ChatViewModel : ViewModel() {

    var chatLive: RealmLiveData<Chat>? = null
    private val mChatRepository = ChatRepository()

    // current time in seconds
    var lastChat: Long = System.currentTimeMillis() / 1000

    /**
     * Each call builds a new live object, so observers of an earlier chatLive don't follow the new
     * chat.
     */
    fun setChat(chatId: Long) {
        chatLive = mChatRepository.getChatLive(chatId)
    }

    fun updateChat(
        chatId: Long,
        onError: (error: String) -> Unit,
        onSuccess: (unreadCount: Long, lastChatMessageSeen: List<ChatMessage>) -> Unit = { _, _ -> }
    ) {
        // lastChat is never updated in this class; for example, 12,345,678 ms at creation gives
        // 12,345 s.
        mChatRepository.updateChatMessages(chatId, lastChat, onError, onSuccess)
    }

    fun updateChatDetails(
        chatId: Long,
        onError: (error: String) -> Unit,
        onSuccess: () -> Unit = {}
    ) {
        mChatRepository.updateChatDetails(chatId, onError, onSuccess)
    }

    fun createChatMessage(
        chatId: Long,
        type: String = "text",
        text: String,
        onError: (error: String) -> Unit,
        onSuccess: () -> Unit = {}
    ) {
        // Callers that pass text but keep the default type must name the text argument.
        mChatRepository.createNewChatMessage(chatId, type, text, onError, onSuccess)
    }

    fun createImageMessage(
        chatId: Long,
        type: String = "attachment",
        file: MultipartBody.Part,
        onError: (error: String) -> Unit,
        onSuccess: () -> Unit = {}
    ) {
        mChatRepository.createImageMessage(chatId, type, file, onError, onSuccess)
    }

    fun deleteMessage(
        conversationId: Long,
        messageId: Long,
        onError: (error: String) -> Unit,
        onSuccess: () -> Unit
    ) {
        mChatRepository.deleteMessage(conversationId, messageId, onError, onSuccess)
    }

    fun resendMessage(
        message: ChatMessage,
        onError: (error: String) -> Unit,
        onSuccess: () -> Unit = {}
    ) {
        // The whole stored message is passed, not just its id.
        mChatRepository.resendMessage(message, onError, onSuccess)
    }
}
