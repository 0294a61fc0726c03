/*
 * Drives connecting a second account from the settings, using ScreenTest's helpers. Eva taps add
 * account, enters another address and first submits a wrong code, then the right one. The test
 * checks that the invalid-code snackbar keeps the screen open and that a stored user ends up with
 * tribes 5 and 6, in that order.
 */
package be.peldania.app.ui

import android.widget.EditText
import be.peldania.app.R
import be.peldania.app.data.model.User
import be.peldania.app.ui.connectaccount.ConnectAccountActivity
import be.peldania.app.ui.connectaccount.code.ConnectAccountCodeFragment
import be.peldania.app.ui.settings.SettingsActivity
import io.realm.Realm
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Connecting another account, from the settings: its tribe joins the user's. */
class ConnectAccountTest : ScreenTest() {

    @Test
    fun theOtherAccountsCodeConnectsItAfterAWrongOne() {
        logIn("eva@example.org")
        open(SettingsActivity::class.java).click(R.id.pabAddAccount)
        // Launches the activity the settings click started.
        val connect = open(ConnectAccountActivity::class.java, started(ConnectAccountActivity::class.java))
        connect.view<EditText>(R.id.etEmail).setText("eva.chess@example.org")
        connect.click(R.id.btnNext)
        // The code field exists only once the code fragment is resumed.
        await { connect.supportFragmentManager.fragments.any { it is ConnectAccountCodeFragment && it.isResumed } }
        val code = backend.loginCode("eva.chess@example.org")
        // Picks a code that surely differs from the real one: "111111" when the real code is
        // "000000", otherwise "000000".
        connect.view<EditText>(R.id.etVerification).setText(if (code == "000000") "111111" else "000000")
        connect.click(R.id.btnNext)
        await { snackbar(connect) == "The code is invalid." }
        // A wrong code must leave the screen open for another try.
        assertFalse(connect.isFinishing)
        connect.view<EditText>(R.id.etVerification).setText(code)
        connect.click(R.id.btnNext)
        await { connect.isFinishing }
        // Both tribes must appear on one user, in this order.
        assertTrue(Realm.getDefaultInstance().where(User::class.java).findAll().any { it.tribes.map { t -> t.id } == listOf(5L, 6L) })
    }
}
