/*
 * Shows the splash screen, checks the app version and, on each resume, picks the next screen:
 * onboarding or login when there is no access token, or the main screen for an active user.
 * Navigation runs in a coroutine that waits animateDuration and is stored in navigateJob. onPause
 * cancels that job, so a splash that is no longer in front does not start the next screen. The
 * build flavor decides whether the animated view lvSplash or the static image ivSplash is shown.
 */
package be.peldania.app.ui.splash

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders

import be.peldania.app.BuildConfig
import be.peldania.app.R
import be.peldania.app.extensions.launchAsync
import be.peldania.app.extensions.snackbar
import be.peldania.app.ui.login.LoginActivity
import be.peldania.app.ui.main.MainActivity
import be.peldania.app.ui.onboarding.OnBoardingActivity
import be.peldania.app.ui.updaterequired.UpdateRequiredActivity

import com.orhanobut.hawk.Hawk

import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay

class SplashActivity : AppCompatActivity() {

    private lateinit var viewModel: SplashViewModel

    /**
     * Delay in milliseconds before navigating, used on both navigation paths.
     */
    private val animateDuration = 1700L
    private var wasAnimating: Boolean = false
    private var navigateJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)
        window.exitTransition = null

        resources.getColor(R.color.colorAccentPeldaNiaLight)
        window.statusBarColor = resources.getColor(R.color.colorAccentPeldaNiaDark)

        viewModel = ViewModelProviders.of(this).get(SplashViewModel::class.java)

        // Errors appear as a snackbar; when an update is required, the url the ViewModel supplies
        // goes to UpdateRequiredActivity as the "url" extra.
        viewModel.checkVersion(this::snackbar) { url ->
            val intent = Intent(this, UpdateRequiredActivity::class.java)
            intent.putExtra("url", url)
            startActivity(intent)
        }

        // The list holds one element, so only the "peldania" flavor shows the animated view.
        if (BuildConfig.FLAVOR_app in listOf("peldania")) {
            lvSplash.visibility = View.VISIBLE
            ivSplash.visibility = View.GONE
        } else {
            lvSplash.visibility = View.GONE
            ivSplash.visibility = View.VISIBLE
        }
    }

    private fun onNoAccessToken() {
        navigateJob = launchAsync {
            val intent = Intent(
                this@SplashActivity,
                if (Hawk.get("on_boarded", false) || BuildConfig.FLAVOR_app !in listOf("peldania")) LoginActivity::class.java
                else OnBoardingActivity::class.java
            )
            // The flag is stored before the delay, so it stays set even if the job is cancelled
            // during the delay.
            Hawk.put("on_boarded", true)
            delay(animateDuration)
            startActivity(intent)
            finish()
        }
    }

    private fun onActiveUser() {
        navigateJob = launchAsync {
            val intent = Intent(this@SplashActivity, MainActivity::class.java)

            // The refresh starts before the delay, and its errors are shown through onError.
            viewModel.refreshUserData(::onError)

            delay(animateDuration)
            startActivity(intent)
            finish()
        }
    }

    private fun onError(error: String){
        snackbar(error)
    }

    override fun onResume() {
        super.onResume()

        lvSplash.speed = 2f
        lvSplash.playAnimation()
        // This runs on every resume, so a job cancelled in onPause is replaced by a new one.
        viewModel.checkForActiveUser(::onNoAccessToken, ::onActiveUser)
    }

    override fun onPause() {
        super.onPause()
        navigateJob?.cancel()
    }
}
