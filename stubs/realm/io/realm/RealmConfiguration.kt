// Stand-in for Realm (io.realm.RealmConfiguration): the in-memory database has one configuration.
package io.realm

class RealmConfiguration private constructor() {
    class Builder {
        /**
         * Has no effect here.
         */
        fun deleteRealmIfMigrationNeeded() = this

        fun build() = RealmConfiguration()
    }
}
