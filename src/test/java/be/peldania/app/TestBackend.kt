package be.peldania.app

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import be.peldania.app.networking.RestClientProtected
import be.peldania.app.networking.RestClientUnProtected
import com.orhanobut.hawk.Hawk
import org.robolectric.Shadows.shadowOf
import stub.backend.Backend

/**
 * The backend stand-in, started once per test class loader on the free loopback ports that the build
 * reserved and pointed the app's settings at (api.host), and the app context the REST clients use.
 */
object TestBackend {
    /**
     * Declared before init, so the server starts before the context is set. An unset port property
     * gives 0.
     */
    val backend: Backend = Backend().start(Integer.getInteger("backend.port", 0), Integer.getInteger("pusher.port", 0))

    init {
        // Set here because tests under a plain Application never run App's own setup. Hawk must be
        // built before any put.
        App.mContext = RuntimeEnvironment.getApplication()
        Hawk.init(App.mContext).build()
    }

    /** Logs in as [email] through the app's login calls and makes [tribeId] the active tribe. */
    fun logIn(email: String, tribeId: Long) {
        // Asks the backend to issue the code that loginCode reads next.
        RestClientUnProtected.requestLoginCode(email).blockingFirst()
        // The saved token authenticates every later RestClientProtected call.
        RestClientProtected.saveAccessToken(RestClientUnProtected.login(email, backend.loginCode(email)).blockingFirst())
        Hawk.put("active_tribe", tribeId)
    }

    /** Runs the main looper, where the repositories get their answers, until [done] or 10 s. */
    fun awaitMain(done: () -> Boolean) {
        // Wall-clock deadline of 10 s.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // Runs the tasks posted to the main thread; the sleep gives network threads time to
            // post more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
