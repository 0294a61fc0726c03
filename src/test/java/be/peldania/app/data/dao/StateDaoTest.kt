package be.peldania.app.data.dao

import android.app.Application
import android.os.Looper
import be.peldania.app.data.model.State
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StateDaoTest {

    private val realm = Realm.getDefaultInstance()

    /** As StateRepository.updateStates stores the states of the server: delete and import in one transaction. */
    private fun storeStates(json: String) = realm.executeTransaction {
        realm.delete(State::class.java)
        realm.stateDao().createOrUpdateAllFromJson(State::class.java, json)
    }

    @Test
    fun refreshedStatesReplaceTheLiveTribeStatesInOneChange() {
        storeStates("""[{"id":1,"tribe_id":3,"state":"Busy"},{"id":2,"tribe_id":3,"state":"Gone","deleted_at":9},
            {"id":3,"tribe_id":4,"state":"Elsewhere"}]""")
        val seen = mutableListOf<List<String>>()
        realm.stateDao().findAllStatesInTribeLive(3).observeForever { states -> seen.add(states.map { it.state }) }

        storeStates("""[{"id":1,"tribe_id":3,"state":"Away"},{"id":4,"tribe_id":3,"state":"Free"}]""")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf(listOf("Busy"), listOf("Away", "Free")), seen)
    }
}
