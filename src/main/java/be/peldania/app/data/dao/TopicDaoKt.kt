/*
 * Builds a new TopicDao over the receiving Realm on every call.
 */
package be.peldania.app.data.dao

import io.realm.Realm

fun Realm.topicDao(): TopicDao = TopicDao(this)
