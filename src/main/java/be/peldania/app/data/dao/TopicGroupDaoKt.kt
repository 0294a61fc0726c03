/*
 * Builds a new TopicGroupDao over the receiving Realm on every call.
 */
package be.peldania.app.data.dao

import io.realm.Realm

fun Realm.topicGroupDao(): TopicGroupDao = TopicGroupDao(this)
