/*
 * Runs the sign-in flow as a single activity that swaps screen fragments. It opens on the email
 * screen and has public show methods for moving forward. Pressing back with anything on the back
 * stack returns to the email screen. Intents, both at launch and on reuse, can carry a login code
 * in the link's last path segment, which is saved as an extra, or an error message to show. Phone
 * sign-in goes from sendVerificationSms, which stores the verification id, through verifySmsCode
 * or automatic verification to signInWithPhoneAuthCredential, which signs in and hands the ID
 * token to UserRepository.
 */
package be.peldania.app.ui.login

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import be.peldania.app.R
import be.peldania.app.extensions.popEntireBackstack
import be.peldania.app.extensions.replaceFragment
import be.peldania.app.extensions.snackbar
import be.peldania.app.repository.UserRepository
import be.peldania.app.ui.login.ad.LoginADFragment
import be.peldania.app.ui.login.code.LoginCodeFragment
import be.peldania.app.ui.login.email.LoginEmailFragment
import be.peldania.app.ui.login.firstname.LoginFirstNameFragment
import be.peldania.app.ui.login.function.LoginFunctionFragment
import be.peldania.app.ui.login.lastname.LoginLastNameFragment
import be.peldania.app.ui.login.notribe.NoTribeFragment
import be.peldania.app.ui.login.phone.LoginPhoneFragment
import be.peldania.app.ui.login.phonecode.LoginPhoneCodeFragment
import be.peldania.app.ui.login.terms.LoginTermsFragment
import be.peldania.app.ui.login.tribewelcome.LoginTribeWelcomeFragment
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import java.util.concurrent.TimeUnit

class LoginActivity : AppCompatActivity() {

    /**
     * Each screen is created at most once per activity instance and reused later, so a screen
     * shown again is the same fragment object.
     */
    private lateinit var loginEmailFragment: LoginEmailFragment
    private lateinit var loginPhoneFragment: LoginPhoneFragment
    private lateinit var loginPhoneCodeFragment: LoginPhoneCodeFragment
    private lateinit var loginADFragment: LoginADFragment
    private lateinit var loginCodeFragment: LoginCodeFragment
    private lateinit var loginFirstNameFragment: LoginFirstNameFragment
    private lateinit var loginLastNameFragment: LoginLastNameFragment
    private lateinit var loginFunctionFragment: LoginFunctionFragment
    private lateinit var loginTermsFragment: LoginTermsFragment
    private lateinit var loginTribeWelcomeFragment: LoginTribeWelcomeFragment
    private lateinit var noTribeFragment: NoTribeFragment

    /**
     * Null until onCodeSent stores the id from the SMS request; verifySmsCode needs it to build a
     * credential and returns without signing in while it is null.
     */
    var fbVerificationId: String? = null

    var email = ""

    /**
     * EMAIL_KEY is only read here, to decide whether a link code is accepted; CODE_KEY is the
     * extra under which that code is saved.
     */
    companion object {
        const val EMAIL_KEY = "email"
        const val CODE_KEY = "code"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView adds content, so these two calls
        // have to stay above it.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)

        setContentView(R.layout.activity_login)

        window.enterTransition = null

        window.statusBarColor = ContextCompat.getColor(this, R.color.colorAccentPeldaNiaDark)

        showLoginEmailFragment()

        handleIntent(intent)
    }

    private fun showLoginEmailFragment() {
        if (!::loginEmailFragment.isInitialized) {
            loginEmailFragment = LoginEmailFragment.newInstance()
        }
        replaceFragment(loginEmailFragment, false, localClassName)
    }

    fun showLoginPhoneFragment() {
        if (!::loginPhoneFragment.isInitialized) {
            loginPhoneFragment = LoginPhoneFragment.newInstance()
        }
        replaceFragment(loginPhoneFragment, true, localClassName)
    }

    fun showLoginADFragment() {
        if (!::loginADFragment.isInitialized) {
            loginADFragment = LoginADFragment.newInstance()
        }
        replaceFragment(loginADFragment, true, localClassName)
    }

    fun showLoginCodeFragment() {
        if (!::loginCodeFragment.isInitialized) {
            loginCodeFragment = LoginCodeFragment.newInstance()
        }
        replaceFragment(loginCodeFragment, true, localClassName)
    }

    fun showLoginPhoneCodeFragment() {
        if (!::loginPhoneCodeFragment.isInitialized) {
            loginPhoneCodeFragment = LoginPhoneCodeFragment.newInstance()
        }
        replaceFragment(loginPhoneCodeFragment, true, localClassName)
    }

    fun showLoginFirstNameFragment() {
        if (!::loginFirstNameFragment.isInitialized) {
            loginFirstNameFragment = LoginFirstNameFragment.newInstance()
        }
        replaceFragment(loginFirstNameFragment, true, localClassName)
    }

    fun showLoginLastNameFragment() {
        if (!::loginLastNameFragment.isInitialized) {
            loginLastNameFragment = LoginLastNameFragment.newInstance()
        }
        replaceFragment(loginLastNameFragment, true, localClassName)
    }

    fun showLoginFunctionFragment() {
        if (!::loginFunctionFragment.isInitialized) {
            loginFunctionFragment = LoginFunctionFragment.newInstance()
        }
        replaceFragment(loginFunctionFragment, true, localClassName)
    }

    fun showLoginTermsFragment() {
        if (!::loginTermsFragment.isInitialized) {
            loginTermsFragment = LoginTermsFragment.newInstance()
        }
        replaceFragment(loginTermsFragment, false, localClassName)
    }

    fun showLoginTribeWelcomeFragment() {
        if (!::loginTribeWelcomeFragment.isInitialized) {
            loginTribeWelcomeFragment = LoginTribeWelcomeFragment.newInstance()
        }
        replaceFragment(loginTribeWelcomeFragment, false, localClassName)
    }

    fun showNoTribeFragment() {
        if (!::noTribeFragment.isInitialized) {
            noTribeFragment = NoTribeFragment.newInstance()
        }
        replaceFragment(noTribeFragment, true, localClassName)
    }

    /**
     * Back never steps to the previous screen. When any entry is on the back stack, the whole
     * stack is popped and the email screen is shown again, so the flow restarts. Only with an
     * empty stack does the activity handle back normally.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            popEntireBackstack()
            showLoginEmailFragment()
        } else super.onBackPressed()
    }

    /**
     * When the activity is reused, a new link arrives here instead of in onCreate. handleIntent
     * reads the new intent but writes the code onto this.intent, the intent the activity already
     * holds.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent?) {
        // The last path segment of an opened link carries the login code
        if (intent?.data != null) {
            val emailCode = intent.data?.lastPathSegment

            // A non-empty code is rejected with a snackbar when the held intent has no EMAIL_KEY
            // extra. Otherwise the segment is stored under CODE_KEY, which also happens when it is
            // null or empty. For example, a link ending in /abc with an email extra present sets
            // CODE_KEY to abc.
            if (!emailCode.isNullOrEmpty() && !this.intent.hasExtra(EMAIL_KEY))
                snackbar(resources.getString(R.string.login_code_error))
            else this.intent.putExtra(CODE_KEY, emailCode)
        }

        // A null invalidAction value is shown as empty snackbar text.
        if (intent != null && intent.hasExtra("invalidAction"))
            snackbar(intent.getStringExtra("invalidAction") ?: "")
    }

    /*PHONE VERIFICATION*/

    fun sendVerificationSms(number: String) {
        // The flow continues in onCodeSent, onVerificationCompleted or onVerificationFailed, not
        // after verifyPhoneNumber returns.
        val options = PhoneAuthOptions.newBuilder()
            .setPhoneNumber(number)       // Phone number to verify
            .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
            .setActivity(this)                 // Activity for callback binding
            .setCallbacks(object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                override fun onCodeSent(
                    verificationId: String,
                    token: PhoneAuthProvider.ForceResendingToken
                ) {
                    super.onCodeSent(verificationId, token)
                    // The id is saved before the code screen is shown, so verifySmsCode can build
                    // a credential as soon as a code is entered.
                    fbVerificationId = verificationId
                    showLoginPhoneCodeFragment()
                    startLoading(false)
                }

                // This fires when the platform verifies the number without the user typing the
                // code, for example by auto-retrieving the SMS. The flow then skips the code
                // screen and signs in with the credential, as a typed code does.
                override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                    try {
                        Log.d("phoneverification", "code verified")
                        signInWithPhoneAuthCredential(credential)
                    } catch (e: Exception) {
                        return
                    }
                }

                // On failure the progress bar is hidden and the exception message is shown, with a
                // generic string when the exception has no message.
                override fun onVerificationFailed(ex: FirebaseException) {
                    ex.printStackTrace()
                    startLoading(false)
                    this@LoginActivity.snackbar(
                        ex.localizedMessage ?: getString(R.string.api_error_fallback)
                    )
                }
            })
            .build()
        PhoneAuthProvider.verifyPhoneNumber(options)
    }

    fun verifySmsCode(code: String) {
        startLoading(true)
        try {
            if (fbVerificationId == null) return
            val credential = PhoneAuthProvider.getCredential(fbVerificationId!!, code)
            signInWithPhoneAuthCredential(credential)
        } catch (e: Exception) {
            // Any exception from building the credential or starting sign-in ends here, showing
            // its message and hiding the progress bar.
            snackbar(e.localizedMessage ?: getString(R.string.api_error_fallback))
            startLoading(false)
        }
    }

    /**
     * Signs in with the credential, then fetches the user's ID token without forcing a refresh and
     * passes it to UserRepository.verifyPhoneCode. That call's first lambda shows an error message
     * and its trailing lambda moves to the tribe welcome screen.
     */
    private fun signInWithPhoneAuthCredential(credential: PhoneAuthCredential) {
        val auth = FirebaseAuth.getInstance()
        auth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    // A successful task with no user leaves the whole listener here, so
                    // startLoading(false) below is not reached in that case.
                    val user = task.result?.user ?: return@addOnCompleteListener
                    user.getIdToken(false).addOnCompleteListener {
                        if (it.isSuccessful) {
                            val token = it.result?.token ?: return@addOnCompleteListener
                            UserRepository().verifyPhoneCode(
                                token
                                , { msg -> this@LoginActivity.snackbar(msg) }
                            ) {
                                showLoginTribeWelcomeFragment()
                            }
                        }
                    }
                } else {
                    this@LoginActivity.snackbar(task.exception?.localizedMessage ?: getString(R.string.api_error_fallback))
                }
                // This runs as soon as sign-in itself completes, before the token request and the
                // repository call finish, so the progress bar is hidden while those are still
                // pending.
                startLoading(false)
            }
    }

    /**
     * The progress bar is looked up on every call, so R.id.progressBar must exist in the
     * activity's layout; false uses GONE, which removes the bar from the layout rather than just
     * hiding it.
     */
    fun startLoading(start: Boolean) {
        findViewById<ProgressBar>(R.id.progressBar).visibility =
            if (start) View.VISIBLE else View.GONE
    }
}
