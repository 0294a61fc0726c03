/*
 * Wraps Realm queries on comments; unlike most sibling DAOs, where() applies no deleted_at filter.
 */
package be.peldania.app.data.dao

import be.peldania.app.data.model.Comment
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.kotlin.where

class CommentDao(db: Realm) : Dao<Comment>(db) {

    fun where(): RealmQuery<Comment> = db.where<Comment>()
}
