/*
 * Builds a new TopicFileDao over the receiving Realm on every call.
 */
package be.peldania.app.data.dao

import io.realm.Realm

fun Realm.topicFileDao(): TopicFileDao = TopicFileDao(this)
