package be.peldania.app.ui

import android.os.Looper
import android.widget.EditText
import be.peldania.app.R
import be.peldania.app.ui.login.LoginActivity
import be.peldania.app.ui.login.email.LoginEmailFragment
import be.peldania.app.ui.login.notribe.NoTribeFragment
import java.time.Duration
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Logging in by e-mail. */
class LoginEmailTest : ScreenTest() {

    @Test
    fun noTribeForAnUnknownEmailAndTryAgainStartsOver() {
        loggedOut()
        val login = open(LoginActivity::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        login.view<EditText>(R.id.etEmail).setText("nobody@example.org")
        login.click(R.id.btnNext)
        await { login.supportFragmentManager.fragments.any { it is NoTribeFragment && it.isResumed } }
        login.click(R.id.btnTryAgain)
        await { login.supportFragmentManager.fragments.map { it.javaClass } == listOf(LoginEmailFragment::class.java) }
    }
}
