/*
 * Lets any Realm hand out a new ActivityItemDao bound to itself.
 */
@file:JvmName("ActivityItemDaoKt")

package be.peldania.app.data.dao

import io.realm.Realm

fun Realm.activityItemDao(): ActivityItemDao {
    return ActivityItemDao(this)
}
