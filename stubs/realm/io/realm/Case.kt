// Stand-in for Realm (io.realm.Case).
package io.realm

enum class Case { SENSITIVE, INSENSITIVE }
