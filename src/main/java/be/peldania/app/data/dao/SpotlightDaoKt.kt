/*
 * Builds a new SpotlightDao over the receiving Realm on every call.
 */
package be.peldania.app.data.dao

import io.realm.Realm

fun Realm.spotlightDao(): SpotlightDao = SpotlightDao(this)
