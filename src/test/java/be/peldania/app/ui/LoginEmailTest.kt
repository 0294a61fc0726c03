/*
 * Tests the e-mail steps of LoginActivity. next logs out, opens the activity and submits an
 * address. codeStep also waits for the code step, and shown tells whether a given step fragment is
 * resumed. From these, the tests follow the no-tribe branch back to the start, enter the issued
 * code through a deep link on to MainActivity, and check that a wrong code keeps the user on the
 * code step.
 */
package be.peldania.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.CheckBox
import android.widget.EditText
import be.peldania.app.R
import be.peldania.app.ui.login.LoginActivity
import be.peldania.app.ui.login.code.LoginCodeFragment
import be.peldania.app.ui.login.email.LoginEmailFragment
import be.peldania.app.ui.login.notribe.NoTribeFragment
import be.peldania.app.ui.login.terms.LoginTermsFragment
import be.peldania.app.ui.login.tribewelcome.LoginTribeWelcomeFragment
import be.peldania.app.ui.main.MainActivity
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Logging in by e-mail. */
class LoginEmailTest : ScreenTest() {

    @Test
    fun noTribeForAnUnknownEmailAndTryAgainStartsOver() {
        val login = next("nobody@example.org")
        await { login.supportFragmentManager.fragments.any { it is NoTribeFragment && it.isResumed } }
        login.click(R.id.btnTryAgain)
        // The e-mail step must be the only fragment left, so the no-tribe step is removed and not
        // just covered.
        await { login.supportFragmentManager.fragments.map { it.javaClass } == listOf(LoginEmailFragment::class.java) }
    }

    @Test
    fun codeFromTheMailLinkThenWelcomeAndTermsLeadToMain() {
        val login = codeStep("bert@example.org")
        // The link carries the code the test backend issued for this address, on the app's own
        // scheme and host path.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("peldania-production://auth/" + backend.loginCode("bert@example.org")))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        // The manifest must resolve this browsable VIEW intent to LoginActivity, or a tapped mail
        // link would not reach it.
        assertTrue(login.packageManager.queryIntentActivities(link, 0).any { it.activityInfo.name == LoginActivity::class.java.name })
        // The link is delivered as a new intent to the activity that is already open, with a pause
        // and a resume around it.
        opened.last().pause().newIntent(link).resume()
        // Next is tapped without any code being typed, so the code must come from the link.
        login.click(R.id.btnNext)
        await { shown(login, LoginTribeWelcomeFragment::class.java) }
        login.click(R.id.btnNext)
        await { shown(login, LoginTermsFragment::class.java) }
        login.view<CheckBox>(R.id.chTerms).isChecked = true
        login.click(R.id.btnNext)
        started(MainActivity::class.java)
        // LoginActivity finishes once MainActivity is started.
        assertTrue(login.isFinishing)
    }

    @Test
    fun wrongCodeShowsItsErrorAndStays() {
        val login = codeStep("chloe@example.org")
        val code = backend.loginCode("chloe@example.org")
        // The chosen code always differs from the issued one, whatever the issued one is.
        login.view<EditText>(R.id.etVerification).setText(if (code == "000000") "111111" else "000000")
        login.click(R.id.btnNext)
        await { snackbar(login) == "The code is invalid." }
        // After the error the code step is still in front.
        assertTrue(shown(login, LoginCodeFragment::class.java))
    }

    private fun next(email: String): LoginActivity {
        loggedOut()
        val login = open(LoginActivity::class.java)
        // A one-second idle lets the first step appear before its field is filled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        login.view<EditText>(R.id.etEmail).setText(email)
        login.click(R.id.btnNext)
        return login
    }

    private fun codeStep(email: String) = next(email).also { login -> await { shown(login, LoginCodeFragment::class.java) } }

    /**
     * Checking isResumed ignores a step that is present but not in front.
     */
    private fun shown(login: LoginActivity, step: Class<*>) = login.supportFragmentManager.fragments.any { step.isInstance(it) && it.isResumed }
}
