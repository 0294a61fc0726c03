/*
 * Finds the device row of a profile, either once or as live data.
 */
package be.peldania.app.data.dao

import be.peldania.app.data.model.Device
import be.peldania.app.data.util.RealmLiveData
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.kotlin.where

class DeviceDao(db: Realm) : Dao<Device>(db) {

    fun where(): RealmQuery<Device> = db.where<Device>()

    /**
     * Both lookups add the deleted_at filter themselves because where() returns every device row.
     */
    fun getDeviceLive(profile_id: Long): RealmLiveData<Device> = where().equalTo("profile_id", profile_id).equalTo("deleted_at", null as Long?).findFirstAsync().asLiveData()

    fun getDevice(profile_id: Long): Device? = where().equalTo("profile_id", profile_id).equalTo("deleted_at", null as Long?).findFirst()
}
