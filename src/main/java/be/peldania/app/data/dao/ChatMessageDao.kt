/*
 * Reads chat messages whose deleted_at is null and removes one message by id through the base Dao.
 */
package be.peldania.app.data.dao

import be.peldania.app.data.model.ChatMessage
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.kotlin.where

class ChatMessageDao(db: Realm) : Dao<ChatMessage>(db) {

    fun where(): RealmQuery<ChatMessage> = db.where<ChatMessage>().equalTo("deleted_at", null as Long?)

    /**
     * An id with no match, or whose deleted_at is set, is passed over without error because
     * where() excludes it.
     */
    fun deleteById(messageId: Long) = transaction { where().equalTo("id", messageId).findFirst()?.deleteFromRealm() }
}
