/*
 * Extension that builds an EventDao over the receiving Realm instance.
 */
package be.peldania.app.data.dao

import io.realm.Realm

fun Realm.eventDao() = EventDao(this)
