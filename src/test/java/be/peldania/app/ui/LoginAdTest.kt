/*
 * Tests the AD login step by handing a redirect URL straight to the step's WebViewClient. redirect
 * logs out, opens LoginActivity, switches to the AD step and passes the URL as a main-frame GET
 * redirect, which the client must take over. One test gets a real redirect from the test backend
 * and follows the flow to MainActivity. The other passes an unknown code and expects the failure
 * dialog with no session.
 */
package be.peldania.app.ui

import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.CheckBox
import be.peldania.app.R
import be.peldania.app.networking.RestClientProtected
import be.peldania.app.ui.login.LoginActivity
import be.peldania.app.ui.login.ad.LoginADFragment
import be.peldania.app.ui.login.terms.LoginTermsFragment
import be.peldania.app.ui.login.tribewelcome.LoginTribeWelcomeFragment
import be.peldania.app.ui.main.MainActivity
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Logging in with AD: the sign-in page redirects to the app's scheme with a code. */
class LoginAdTest : ScreenTest() {

    @Test
    fun redirectWithACodeLogsInWelcomesAndLeadsToMain() {
        // Redirects are not followed, so the Location header of the backend's answer can be read
        // and passed on as the page's redirect URL.
        val login = redirect((URL(backend.url + "oauth/redirect?email=dirk@example.org").openConnection() as HttpURLConnection)
            .apply { instanceFollowRedirects = false }.getHeaderField("Location"))
        await { login.supportFragmentManager.fragments.any { it is LoginTribeWelcomeFragment && it.isResumed } }
        // The session already exists at the welcome step, before the terms are accepted.
        assertTrue(RestClientProtected.isLoggedIn())
        login.click(R.id.btnNext)
        await { login.supportFragmentManager.fragments.any { it is LoginTermsFragment && it.isResumed } }
        // The terms box must be checked before Next leads on to MainActivity.
        login.view<CheckBox>(R.id.chTerms).isChecked = true
        login.click(R.id.btnNext)
        started(MainActivity::class.java)
    }

    @Test
    fun unknownCodeShowsTheFailedDialog() {
        // The step's base redirect URL followed by a code the backend does not know.
        redirect(LoginADFragment.BASE_REDIRECT_URL + "000000x")
        await { ShadowDialog.getLatestDialog()?.isShowing == true }
        // A failed code exchange must leave no session behind.
        assertFalse(RestClientProtected.isLoggedIn())
    }

    /** Opens the AD step and hands [url] to its web view's client as the page's redirect. */
    private fun redirect(url: String): LoginActivity {
        loggedOut()
        val login = open(LoginActivity::class.java)
        // Each one-second idle lets the first step, and then the AD step, settle before the next
        // click or view lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        login.click(R.id.tvAD)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val web = login.view<WebView>(R.id.webView)
        // A minimal request in which only the URL varies. It is flagged as a main-frame GET
        // redirect without a user gesture.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // Under WebViewClient's contract, returning true means the client handles the URL itself
        // instead of letting the web view load it.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, request))
        return login
    }
}
