/*
 * Checks RestClient's error-body parsing and its key-value splitting under Robolectric, with a
 * plain Application in place of the app's own.
 */
package be.peldania.app.networking

import android.app.Application
import be.peldania.app.App
import be.peldania.app.R
import be.peldania.app.TestBackend
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RestClientTest {

    @Before
    fun setUp() {
        // Touching the backend runs TestBackend's init, which sets the app context and Hawk that
        // RestClient reads.
        TestBackend.backend
    }

    private fun error(code: Int, body: String) =
        RestClient.parseError(Response.error<Any>(code, ResponseBody.create(MediaType.parse("application/json"), body)))

    @Test
    fun parseErrorReadsEachKindOfErrorBody() {
        // A 404 yields the generic network error string, not the body's message.
        assertEquals(App.context.getString(R.string.network_error), error(404, """{"message":"Not found."}""").message)
        // With an errors object, the field's first message wins over the top-level message.
        assertEquals("The comment field is required.",
            error(422, """{"message":"The given data was invalid.","errors":{"comment":["The comment field is required."]}}""").message)
        // A flat object without errors gives the value followed by its key.
        assertEquals("The code is required code", error(422, """{"code":"The code is required"}""").message)
        // Several messages for one field are joined with ", ".
        assertEquals("Too short., Too plain, really.",
            error(422, """{"errors":{"comment":["Too short.","Too plain, really."]}}""").message)
        // A 401 keeps the body's message as it is.
        assertEquals("Unauthenticated.", error(401, """{"message":"Unauthenticated."}""").message)
        // A body that is not JSON gives an empty message.
        assertEquals("", error(403, "not json").message)
    }

    @Test
    fun jsonToMapSplitsPairs() {
        // Pairs are split on commas without trimming, so the second key keeps its leading space.
        assertEquals(hashMapOf("a" to "1", " b" to "2"), RestClient.jsonToMap("a=1, b=2"))
    }
}
