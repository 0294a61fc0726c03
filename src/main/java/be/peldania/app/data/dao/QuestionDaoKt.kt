/*
 * Builds a new QuestionDao over the receiving Realm on every call.
 */
package be.peldania.app.data.dao

import io.realm.Realm

fun Realm.questionDao(): QuestionDao = QuestionDao(this)
