/*
 * Tests the phone steps of LoginActivity, where the backend checks the number and Firebase checks
 * the SMS code. phoneStep logs out, opens the phone step, lets the caller change the country
 * first, then enters the number and taps Next. shown checks which step is resumed. One test fails
 * once with a wrong code and then succeeds with the right one; the other picks another country, so
 * the number is refused and no session starts.
 */
package be.peldania.app.ui

import android.os.Looper
import android.widget.EditText
import be.peldania.app.R
import be.peldania.app.networking.RestClientProtected
import be.peldania.app.ui.login.LoginActivity
import be.peldania.app.ui.login.phone.LoginPhoneFragment
import be.peldania.app.ui.login.phonecode.LoginPhoneCodeFragment
import be.peldania.app.ui.login.tribewelcome.LoginTribeWelcomeFragment
import com.google.firebase.auth.PhoneAuthProvider
import java.time.Duration
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Logging in by phone: the number is checked with the backend, the SMS code with Firebase. */
class LoginPhoneTest : ScreenTest() {

    @Test
    fun smsCodeLogsInAndWelcomes() {
        val login = phoneStep("0470 12 34 56")
        await { shown(login, LoginPhoneCodeFragment::class.java) }
        val code = PhoneAuthProvider.lastSmsCode
        // The wrong code always differs from the sent one, whatever the sent one is.
        login.view<EditText>(R.id.etVerification).setText(if (code == "000000") "111111" else "000000")
        login.click(R.id.btnNext)
        await { snackbar(login) == "The SMS verification code is invalid." }
        // The wrong code keeps the code step in front, so the right code can be typed into the
        // same field.
        assertTrue(shown(login, LoginPhoneCodeFragment::class.java))
        login.view<EditText>(R.id.etVerification).setText(code)
        login.click(R.id.btnNext)
        await { shown(login, LoginTribeWelcomeFragment::class.java) }
        // The session exists once the welcome step shows.
        assertTrue(RestClientProtected.isLoggedIn())
    }

    @Test
    fun numberOfAnotherCountryIsRefusedAndStays() {
        val login = phoneStep("0470 12 34 56") { login ->
            login.click(R.id.cpCountryPicker)
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1)
        }
        await { snackbar(login) == "The selected phone is invalid." }
        assertTrue(shown(login, LoginPhoneFragment::class.java))
        // No session may start after the number is refused.
        assertFalse(RestClientProtected.isLoggedIn())
    }

    private fun phoneStep(number: String, country: (LoginActivity) -> Unit = {}): LoginActivity {
        loggedOut()
        val login = open(LoginActivity::class.java)
        // A one-second idle after each step switch lets the new step's views exist before they are
        // used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        login.click(R.id.tvUsePhone)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The default country hook does nothing, so the picker keeps its initial country.
        country(login)
        login.view<EditText>(R.id.etPhoneNumber).setText(number)
        login.click(R.id.btnNext)
        return login
    }

    private fun shown(login: LoginActivity, step: Class<*>) = login.supportFragmentManager.fragments.any { step.isInstance(it) && it.isResumed }
}
