/*
 * Lets callers write chatDao() on an open Realm to get a ChatDao bound to it.
 */
package be.peldania.app.data.dao

import io.realm.Realm

fun Realm.chatDao() = ChatDao(this)
