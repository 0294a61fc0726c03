/*
 * Queries and updates chats stored in Realm. Every query starts from where() and then narrows by
 * tribe, chat type and archive state. The counters sum unread counts synchronously, while the list
 * and single-chat queries run asynchronously inside live-data wrappers. The two add methods change
 * a chat's message list inside a transaction.
 */
package be.peldania.app.data.dao

import be.peldania.app.data.model.Chat
import be.peldania.app.data.model.ChatMessage
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.data.util.RealmResultsLiveData

import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmQuery
import io.realm.Sort

class ChatDao(db: Realm) : Dao<Chat>(db) {
    /**
     * Chats with a deleted_at value count as deleted and are never returned by any method here.
     */
    fun where(): RealmQuery<Chat> {
        return db.where(Chat::class.java)
            .equalTo("deleted_at", null as Long?)
    }

    /**
     * Sums the unread counts of the tribe's unarchived tribe and group chats, counting a missing
     * count as zero: counts 2, null and 5 give 7.
     */
    fun countUnreadGroupChatMessages(tribe_id: Long, profile_id: Long): Int {
        return where()
            .beginGroup()
            .equalTo("type", "tribe")
            .or()
            .equalTo("type", "group")
            .endGroup()
            .equalTo("tribe_id", tribe_id)
            .equalTo("archived_at", null as Long?)
            .equalTo("deleted_at", null as Long?)
            .findAll()
            .sumBy { it.unread_messages_count ?: 0 }
    }

    fun countUnreadPrivateChatMessages(tribe_id: Long, profile_id: Long): Int {
        return where()
            .equalTo("type", "private")
            .equalTo("tribe_id", tribe_id)
            .equalTo("archived_at", null as Long?)
            .equalTo("deleted_at", null as Long?)
            .findAll()
            .sumBy { it.unread_messages_count ?: 0 }
    }

    /**
     * Includes chats of every type, unlike the private and group variants below.
     */
    fun findAllChatsForTribeLive(tribe_id: Long, profile_id: Long): RealmResultsLiveData<Chat> {
        return RealmResultsLiveData(
            where()
                .equalTo("tribe_id", tribe_id)
                .equalTo("archived_at", null as Long?)
                .equalTo("deleted_at", null as Long?)
                .sort("updated_at", Sort.DESCENDING)
                .findAllAsync()
        )
    }

    fun findAllChatsForProfileInTribeLive(tribe_id: Long, profile_id: Long): RealmResultsLiveData<Chat> {
        return RealmResultsLiveData(
            where()
                .equalTo("type", "private")
                .equalTo("tribe_id", tribe_id)
                .equalTo("archived_at", null as Long?)
                .equalTo("deleted_at", null as Long?)
                .sort("updated_at", Sort.DESCENDING)
                .findAllAsync()
        )
    }

    fun findAllGroupChatsForProfileInTribeLive(tribe_id: Long, profile_id: Long): RealmResultsLiveData<Chat> {
        return RealmResultsLiveData(
            where()
                .beginGroup()
                .equalTo("type", "tribe")
                .or()
                .equalTo("type", "group")
                .endGroup()
                .equalTo("tribe_id", tribe_id)
                .equalTo("deleted_at", null as Long?)
                .equalTo("archived_at", null as Long?)
                .sort("updated_at", Sort.DESCENDING)
                .findAllAsync()
        )
    }

    /**
     * Archived means archived_at holds a value; this is the only list that returns such chats.
     */
    fun findAllArchivedChatsForProfileInTribeLive(tribe_id: Long, profile_id: Long): RealmResultsLiveData<Chat> {
        return RealmResultsLiveData(
            where()
                .equalTo("tribe_id", tribe_id)
                .notEqualTo("archived_at", null as Long?)
                .sort("updated_at", Sort.DESCENDING)
                .equalTo("deleted_at", null as Long?)
                .findAllAsync()
        )
    }

    fun findChatLive(chat_id: Long): RealmLiveData<Chat> {
        return RealmLiveData(
            where()
                .equalTo("id", chat_id)
                .findFirstAsync()
        )
    }

    /**
     * The chat is read before the transaction. If none matches, the message goes into a new list
     * that is attached to nothing, so nothing is stored. The contains check keeps a message that
     * is already present from being added twice.
     */
    fun addMessageToChat(chat_id: Long, message: ChatMessage) {
        val chat = where()
            .equalTo("id", chat_id)
            .findFirst()

        val messages = chat?.messages ?: RealmList<ChatMessage>()

        transaction {
            if (!messages.contains(message)) {
                messages.add(message)
            }

            chat?.let {
                it.messages = messages
            }
        }
    }

    /**
     * Stored messages whose id appears in the new batch are removed, walking a copy so removals
     * don't disturb the loop, and then the batch is appended. Stored 1 and 2 with new 2 and 3 end
     * as 1, 2 and 3, with the new 2 after 1.
     */
    fun addMessagesToChat(chat_id: Long, newMessages: List<ChatMessage>) {
        val chat = where()
            .equalTo("id", chat_id)
            .findFirst()

        val messages = chat?.messages ?: RealmList<ChatMessage>()

        val newMessagesIds = newMessages.map { it.id }

        transaction {
            // Replace already stored messages with their new versions
            messages.toList().forEach {
                if (newMessagesIds.contains(it.id)) {
                    messages.remove(it)
                }
            }

            messages.addAll(newMessages)

            chat?.let {
                it.messages = messages
            }
        }
    }

    /**
     * Returns the first unarchived private chat that links the given profile, across all tribes,
     * or null when there is none.
     */
    fun findChatWithProfileId(profileId: Long): Chat? {
        return where()
            .equalTo("type", "private")
            .equalTo("archived_at", null as Long?)
            .equalTo("deleted_at", null as Long?)
            .equalTo("profiles.id", profileId)
            .findFirst()
    }
}
