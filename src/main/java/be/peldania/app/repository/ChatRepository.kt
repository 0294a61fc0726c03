/*
 * Keeps the local Realm chat store in step with the REST backend for the tribe and profile read
 * from Hawk. The read methods return live query results from the chat DAO. The update methods
 * start a request, register it through addCall and switch to the main thread. On success they
 * write the JSON response into Realm through the DAOs and then call onSuccess; on failure they
 * print the stack trace and pass the error message to onError. Text messages are stored locally
 * before they are sent and get failedToSend set if the request fails, so resendMessage can retry
 * the same object.
 */
package be.peldania.app.repository

import be.peldania.app.data.dao.chatDao
import be.peldania.app.data.dao.chatMessageDao
import be.peldania.app.data.model.Chat
import be.peldania.app.data.model.ChatMessage
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.networking.RestClientProtected
import com.orhanobut.hawk.Hawk
import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.Realm
import okhttp3.MultipartBody
import org.json.JSONObject

/**
 * The default Realm is opened on whichever thread constructs the repository, and Realm instances
 * are confined to their thread. Results are handled on the main thread, so the repository is
 * expected to be built there.
 */
class ChatRepository(private val realm: Realm = Realm.getDefaultInstance()): BaseRepository() {

    /**
     * Left public, so callers can query the chat DAO directly. Both DAOs share the one Realm
     * instance.
     */
    val mChatDao = realm.chatDao()
    private val mChatMessageDao = realm.chatMessageDao()

    /**
     * The tribe and profile are read from Hawk on each call, so a list that was already returned
     * keeps its original scope after either one changes.
     */
    fun getChatsLive(): RealmResultsLiveData<Chat> =
        mChatDao.findAllChatsForProfileInTribeLive(Hawk.get("active_tribe"), Hawk.get("current_profile"))

    fun getGroupChatsLive(): RealmResultsLiveData<Chat> =
        mChatDao.findAllGroupChatsForProfileInTribeLive(Hawk.get("active_tribe"), Hawk.get("current_profile"))

    fun getArchivedChatsLive(): RealmResultsLiveData<Chat> =
        mChatDao.findAllArchivedChatsForProfileInTribeLive(Hawk.get("active_tribe"), Hawk.get("current_profile"))

    fun getChatLive(chatId: Long) = mChatDao.findChatLive(chatId)

    /**
     * onSuccess runs only after the whole chat array has been upserted, so observers of the live
     * lists already see the new data.
     */
    fun updateChats(onError: (String) -> Unit, onSuccess: () -> Unit = {}) = addCall(
        RestClientProtected.getChats(Hawk.get("active_tribe")).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mChatDao.createOrUpdateAllFromJson(Chat::class.java, it.toString())
                onSuccess()
            },
                { it.printStackTrace()
                    onError(it.message.toString()) })
    )

    fun updateChatDetails(chatId: Long, onError: (String) -> Unit, onSuccess: () -> Unit = {}) = addCall(
        RestClientProtected.getChatDetails(Hawk.get("active_tribe"), chatId)
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                mChatDao.createOrUpdateObjectFromJson(Chat::class.java, it.toString())
                onSuccess()
            },
                {
                    onError(it.message.toString())
                it.printStackTrace()
                })
    )

    /**
     * until is passed to the server as a paging cursor. The callback gets the cursor for the next
     * page plus a message list.
     */
    fun updateChatMessages(chatId: Long, until: Long, onError: (String) -> Unit, onSuccess: (lastValue: Long , messages: List<ChatMessage>) -> Unit = { _, _ -> }) = addCall(
        RestClientProtected.getChatMessages(Hawk.get("active_tribe", -1L), chatId, until)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Each element of the response array is upserted on its own, and the resulting
                // managed messages are linked to the chat in one call.
                mChatDao.addMessagesToChat(
                    chatId,
                    it.map { mChatMessageDao.createOrUpdateObjectFromJson(ChatMessage::class.java, it.toString()) })
                // Stays -1 unless a full page of 20 messages came back
                var lastValue = -1L
                // With a page of 20 messages whose last created_at is 5000, lastValue becomes
                // 5000. With 7 messages it stays -1, meaning no further page. A missing or
                // non-numeric created_at is swallowed and also leaves -1.
                try {
                    if(it.size() >= 20)
                        lastValue = it.last().asJsonObject["created_at"].asLong
                } catch (e: Exception) {
                }
                // The list passed here is always empty, so callers read the new messages through
                // the live chat queries.
                onSuccess(lastValue , emptyList())
            }, {
                onError(it.message.toString())
                it.printStackTrace()
            })
    )

    /**
     * The managed Chat returned by the upsert is handed to onSuccess, so the caller can open the
     * new conversation directly.
     */
    fun createNewChat(profileId: Long, onError: (String) -> Unit, onSuccess: (Chat) -> Unit = {}) = addCall(
        RestClientProtected.createChat(Hawk.get("active_tribe", -1L), profileId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onSuccess(mChatDao.createOrUpdateObjectFromJson(Chat::class.java, it.toString())) },
                {
                    onError(it.message.toString())
                    it.printStackTrace()
                }
            )
    )

    fun createNewChatMessage(chatId: Long, type: String, text: String, onError: (String) -> Unit, onSuccess: () -> Unit = {}) {
        // The message is stored before the request is made, so it shows at once. Its external_id,
        // read below, comes from this stored copy.
        val message = mChatMessageDao.copyOrUpdate(
            ChatMessage(
                conversation_id = chatId,
                profile_id = Hawk.get("current_profile", -1L),
                type = type,
                text = text
            )
        )
        mChatDao.addMessageToChat(chatId, message)

        addCall(
            RestClientProtected.createChatMessage(
                Hawk.get("active_tribe", -1L),
                chatId,
                message.external_id,
                type,
                text
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // failedToSend is forced to false in the server JSON before the upsert, so
                        // the stored row never keeps a stale failure flag after a successful send.
                        mChatMessageDao.createOrUpdateObjectFromJson(ChatMessage::class.java, (it.apply {
                            it.addProperty("failedToSend", false)
                        }).toString())
                            .let{ mChatDao.addMessageToChat(chatId, it) }
                        onSuccess()
                    },
                    {
                        onError(it.message.toString())
                        // The flag is set inside a DAO transaction because changes to a
                        // Realm-managed object need a write transaction. Re-adding the message to
                        // the chat lets the chat show the failed state.
                        mChatDao.transaction {
                            message.failedToSend = true
                            mChatDao.addMessageToChat(chatId, message)
                        }
                        it.printStackTrace()
                    }
                )
        )
    }

    /**
     * The failure flag is cleared before the request starts, so the message no longer shows as
     * failed while it is being resent. The same external_id is sent again, and a null text is sent
     * as an empty string.
     */
    fun resendMessage(messageToSend: ChatMessage, onError: (String) -> Unit, onSuccess: () -> Unit = {}) {
        mChatDao.transaction {
            messageToSend.failedToSend = false
            mChatDao.addMessageToChat(messageToSend.conversation_id, messageToSend)
        }
        addCall(
            RestClientProtected.createChatMessage(
                Hawk.get("active_tribe", -1L),
                messageToSend.conversation_id,
                messageToSend.external_id,
                messageToSend.type,
                messageToSend.text ?: ""
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        mChatMessageDao.createOrUpdateObjectFromJson(ChatMessage::class.java, (it.apply {
                            it.addProperty("failedToSend", false)
                        }).toString())
                            .let{ mChatDao.addMessageToChat(messageToSend.conversation_id, it) }
                        onSuccess()
                    },
                    {
                        onError(it.message.toString())
                        mChatDao.transaction {
                            messageToSend.failedToSend = true
                            mChatDao.addMessageToChat(messageToSend.conversation_id, messageToSend)
                        }
                        it.printStackTrace()
                    }
                )
        )
    }

    /**
     * There is no local copy of an image message: it appears only once the server responds, and a
     * failed upload leaves nothing to resend.
     */
    fun createImageMessage(
        chatId: Long,
        type: String = "attachment",
        file: MultipartBody.Part,
        onError: (String) -> Unit,
        onSuccess: () -> Unit = {}
    ) = addCall(
        RestClientProtected.createImageMessage(
            Hawk.get("active_tribe", -1L),
            chatId,
            type,
            file
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    mChatDao.addMessageToChat(chatId, mChatMessageDao.createOrUpdateObjectFromJson(ChatMessage::class.java, it.toString()))
                    onSuccess()
                },
                {
                    onError(it.message.toString())
                    it.printStackTrace()
                }
            )
    )

    /**
     * The server returns the updated chat, which replaces the stored one. Passing mute = false
     * sends the reverse request.
     */
    fun muteChat(chatId: Long, mute: Boolean = true, onError: (String) -> Unit, onSuccess: () -> Unit = {}) = addCall(
        RestClientProtected.muteChat(
            Hawk.get("active_tribe"),
            chatId,
            mute
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mChatDao.createOrUpdateObjectFromJson(Chat::class.java, it.toString())
                onSuccess()
            },
                {
                    onError(it.message.toString())
                    it.printStackTrace()
                })
    )

    /**
     * Works like muteChat. An archived chat is then picked up by getArchivedChatsLive through the
     * stored chat data.
     */
    fun archiveChat(chatId: Long, archive: Boolean = true, onError: (String) -> Unit, onSuccess: () -> Unit = {}) = addCall(
        RestClientProtected.archiveChat(
            Hawk.get("active_tribe"),
            chatId,
            archive
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                mChatDao.createOrUpdateObjectFromJson(Chat::class.java, it.toString())
                onSuccess()
            },
                {
                    onError(it.message.toString())
                    it.printStackTrace()
                })
    )

    /**
     * Stores a message that arrives outside a request made here. A null jsonObject is turned into
     * the string "null" before it is parsed.
     */
    fun addMessageFromJson(jsonObject: JSONObject?) {
        val msg = mChatMessageDao.createOrUpdateObjectFromJson(ChatMessage::class.java, jsonObject.toString())
        mChatDao.addMessageToChat(msg.conversation_id, msg)
    }

    /**
     * This lookup takes no tribe or profile from Hawk, unlike the live list queries.
     */
    fun findChatWithProfileId(profileId: Long) = mChatDao.findChatWithProfileId(profileId)

    /**
     * The local row is deleted only after the server confirms the delete. On failure nothing in
     * Realm changes.
     */
    fun deleteMessage(conversationId: Long, messageId: Long, onError: (String) -> Unit, onSuccess: () -> Unit = {}) = addCall(
        RestClientProtected.deleteMessage(Hawk.get("active_tribe"), conversationId, messageId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { mChatMessageDao.deleteById(messageId)
                    onSuccess()
                },
                {
                    onError(it.message.toString())
                    it.printStackTrace()
                }
            )
    )
}
