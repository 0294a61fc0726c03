/*
 * Runs a repository call against the test backend after the access token has expired. Before each
 * test the login as An of tribe 3 is repeated. The test expires the tokens on the server, calls
 * updateMeetProfiles, and runs the main looper until its success or error callback fires.
 */
package be.peldania.app.repository

import android.app.Application
import be.peldania.app.TestBackend
import be.peldania.app.TestBackend.awaitMain
import be.peldania.app.networking.RestClientProtected
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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

    @Before
    fun logIn() = TestBackend.logIn("an@example.org", 3L)

    @Test
    fun anExpiredTokenIsRefreshedAndTheCallGoesThrough() {
        // The token from before expiry, kept for comparison afterwards.
        val before = RestClientProtected.accessToken!!.access_token
        TestBackend.backend.expireAccessTokens()
        var error: String? = null
        var done = false
        MeetRepository().updateMeetProfiles(3, { error = it }) { done = true }
        // Either callback ends the wait; awaitMain fails after 10 s if neither fires.
        awaitMain { done || error != null }
        // A null error means the call succeeded despite the expired token.
        assertEquals(null, error)
        // A different token shows the client refreshed it on the way.
        assertNotEquals(before, RestClientProtected.accessToken!!.access_token)
    }
}
