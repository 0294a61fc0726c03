package be.peldania.app

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import be.peldania.app.networking.RestClientProtected
import be.peldania.app.networking.RestClientUnProtected
import com.orhanobut.hawk.Hawk
import org.robolectric.Shadows.shadowOf
import stub.backend.Backend

/**
 * The backend stand-in on a free loopback port, started once per test class loader before the
 * REST clients are first built (they read api.host then), and the app context they use.
 */
object TestBackend {
    val backend: Backend = Backend().start(0)

    init {
        System.setProperty("api.host", backend.url)
        App.mContext = RuntimeEnvironment.getApplication()
        Hawk.init(App.mContext).build()
    }

    /** Logs in as [email] through the app's login calls and makes [tribeId] the active tribe. */
    fun logIn(email: String, tribeId: Long) {
        RestClientUnProtected.requestLoginCode(email).blockingFirst()
        RestClientProtected.saveAccessToken(RestClientUnProtected.login(email, backend.loginCode(email)).blockingFirst())
        Hawk.put("active_tribe", tribeId)
    }

    /** Runs the main looper, where the repositories get their answers, until [done] or 10 s. */
    fun awaitMain(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
