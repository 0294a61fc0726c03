/*
 * Builds a new StateDao over the receiving Realm on every call.
 */
package be.peldania.app.data.dao

import io.realm.Realm

fun Realm.stateDao(): StateDao = StateDao(this)
