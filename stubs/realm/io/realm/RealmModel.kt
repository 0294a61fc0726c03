// Stand-in for Realm (io.realm.RealmModel): marker of model classes.
package io.realm

interface RealmModel
