// Stand-in for Realm (io.realm.Sort).
package io.realm

enum class Sort { ASCENDING, DESCENDING }
