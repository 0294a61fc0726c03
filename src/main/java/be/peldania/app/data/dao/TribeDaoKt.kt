/*
 * Builds a new TribeDao over the receiving Realm on every call.
 */
package be.peldania.app.data.dao

import io.realm.Realm

fun Realm.tribeDao(): TribeDao = TribeDao(this)
