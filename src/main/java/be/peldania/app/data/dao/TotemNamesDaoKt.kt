/*
 * Builds a new TotemNamesDao over the receiving Realm on every call.
 */
package be.peldania.app.data.dao

import io.realm.Realm

fun Realm.totemNamesDao(): TotemNamesDao = TotemNamesDao(this)
