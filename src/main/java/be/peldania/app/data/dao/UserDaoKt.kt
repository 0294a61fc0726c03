/*
 * Lets any open Realm create a UserDao bound to that same instance.
 */
@file:JvmName("UserDaoKt")

package be.peldania.app.data.dao

import io.realm.Realm

fun Realm.userDao() = UserDao(this)
