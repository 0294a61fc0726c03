/*
 * Hosts a connect-account flow that swaps between an email screen, a code screen and a welcome
 * screen inside one activity, and reuses each fragment once it has been created. onCreate always
 * starts on the email screen and then checks the launching intent. A signed-out user is sent to
 * LoginActivity and this activity finishes. For a signed-in user, a code from an opened link is
 * stored as an extra on the activity's intent, where the code fragment reads it.
 */
package be.peldania.app.ui.connectaccount

import android.content.Intent
import android.os.Bundle
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import be.peldania.app.R
import be.peldania.app.extensions.replaceFragment
import be.peldania.app.extensions.snackbar
import be.peldania.app.networking.RestClientProtected
import be.peldania.app.ui.connectaccount.code.ConnectAccountCodeFragment
import be.peldania.app.ui.connectaccount.email.ConnectAccountEmailFragment
import be.peldania.app.ui.login.LoginActivity
import be.peldania.app.ui.login.tribewelcome.LoginTribeWelcomeFragment

class ConnectAccountActivity : AppCompatActivity() {

    private var connectAccountCodeFragment: ConnectAccountCodeFragment? = null

    private var loginTribeWelcomeFragment: LoginTribeWelcomeFragment? = null

    private var connectAccountEmailFragment: ConnectAccountEmailFragment? = null
    var email = ""
    private var emailShown = false

    companion object {
        const val EMAIL_KEY = "email"
        const val CODE_KEY = "code"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before super.onCreate and setContentView, because
        // requesting them after content is set throws.
        with(window) {
            requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
            requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connect_account)
        window.enterTransition = null
        showEmailFragment()
        handleIntent(intent)
    }

    private fun showEmailFragment() {
        if (connectAccountEmailFragment == null) connectAccountEmailFragment =
            ConnectAccountEmailFragment.newInstance()
        replaceFragment(connectAccountEmailFragment!!, false, localClassName)

        emailShown = true
    }

    fun showConnectAccountCodeFragment() {
        if (connectAccountCodeFragment == null) connectAccountCodeFragment =
            ConnectAccountCodeFragment.newInstance()
        replaceFragment(connectAccountCodeFragment!!, false, localClassName)
        emailShown = false
    }

    fun showLoginTribeWelcomeFragment() {
        if (loginTribeWelcomeFragment == null) loginTribeWelcomeFragment =
            LoginTribeWelcomeFragment.newInstance()
        replaceFragment(loginTribeWelcomeFragment!!, false, localClassName)
        emailShown = false
    }

    /**
     * emailShown is true only after showEmailFragment, so back from the code or welcome screen
     * returns to email, and back from email closes the activity.
     */
    override fun onBackPressed() {
        if (emailShown) finish()
        else showEmailFragment()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        if (RestClientProtected.isLoggedIn()) {
            val appLinkData = intent?.data
            // The code is the last path segment of the opened link
            val code = appLinkData?.lastPathSegment
            // Example: a link ending in /123456 gives "123456". With no email extra this shows an
            // error. Otherwise the code goes onto this.intent, the activity's current intent
            // rather than the incoming one, which is what the code fragment reads.
            if (!code.isNullOrEmpty() && !this.intent.hasExtra(EMAIL_KEY)) snackbar(
                this,
                getString(R.string.login_code_error)
            )
            else {
                this.intent.putExtra(CODE_KEY, code)
            }
        } else {
            val intent = Intent(this, LoginActivity::class.java)
            intent.putExtra("invalidAction", "Invalid action, please log in first.")
            startActivity(intent)
            finish()
        }
    }
}
