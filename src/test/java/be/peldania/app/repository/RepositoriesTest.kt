package be.peldania.app.repository

import android.app.Application
import be.peldania.app.App
import be.peldania.app.R
import be.peldania.app.TestBackend
import be.peldania.app.TestBackend.awaitMain
import be.peldania.app.data.model.Event
import be.peldania.app.data.model.FeedItem
import be.peldania.app.networking.RestClientProtected
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The repositories' calls against the backend stand-in, logged in as An of tribe 3.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RepositoriesTest {

    private val realm get() = Realm.getDefaultInstance()

    @Before
    fun logIn() = TestBackend.logIn("an@example.org", 3L)

    @Test
    fun updateEventsStoresTheComingEventsOfTheActiveTribe() {
        var error: String? = null
        EventRepository.updateEvents { error = it }
        awaitMain { EventRepository.getEventsAfterToday().size == 3 || error != null }
        assertEquals(null, error)
        assertEquals(listOf("Yoga class", "Summer BBQ", "Chloé's birthday"), EventRepository.getEventsAfterToday().map { it.title })
    }

    @Test
    fun getFeedItemStoresTheItemWithItsPoll() {
        var done = false
        FeedRepository.getFeedItem(55, { done = true }, { throw AssertionError(it) })
        awaitMain { done }
        val item = realm.where(FeedItem::class.java).equalTo("id", 55L).findFirst()!!
        assertEquals("Welcome!", item.title)
        assertTrue(item.poll!!.poll_answers.isNotEmpty())
    }

    @Test
    fun aCommentIsStoredAndComesBackOnTheNextRead() {
        realm.executeTransaction { it.delete(Event::class.java) }
        var step = 0
        EventRepository.updateEvent(40, { step = 1 }, { throw AssertionError(it) })
        awaitMain { step == 1 }
        EventRepository.commentOnEvent(40, "See you there", { throw AssertionError(it) }) { step = 2 }
        awaitMain { step == 2 }
        val event = realm.where(Event::class.java).equalTo("id", 40L).findFirst()!!
        assertEquals("See you there", event.comments.last()!!.comment)

        realm.executeTransaction { it.delete(Event::class.java) }
        EventRepository.updateEvent(40, { step = 3 }, { throw AssertionError(it) })
        awaitMain { step == 3 }
        assertTrue(realm.where(Event::class.java).equalTo("id", 40L).findFirst()!!.comments.any { it.comment == "See you there" })
    }

    @Test
    fun errorsReachOnErrorWithTheBackendsMessage() {
        val errors = mutableListOf<String>()
        EventRepository.commentOnEvent(40, "", { errors.add(it) }) {}
        EventRepository.updateEvent(999, {}, { errors.add(it) })
        awaitMain { errors.size == 2 }
        assertEquals(setOf("The comment field is required.", App.context.getString(R.string.network_error)), errors.toSet())
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheCallGoesThrough() {
        val before = RestClientProtected.accessToken!!.access_token
        TestBackend.backend.expireAccessTokens()
        val meetRepository = MeetRepository()
        var error: String? = null
        var done = false
        meetRepository.updateMeetProfiles(3, { error = it }) { done = true }
        awaitMain { done || error != null }
        assertEquals(null, error)
        assertNotEquals(before, RestClientProtected.accessToken!!.access_token)
        // Ranked by the backend: people without a chat with An first
        val meet = meetRepository.getMeetProfilesLive().apply { observeForever {} }
        awaitMain { meet.value != null }
        assertEquals(listOf("Chloé", "Bert"), meet.value!!.map { it.first_name })
    }
}
