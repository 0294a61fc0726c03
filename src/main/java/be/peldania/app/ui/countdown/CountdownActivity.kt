/*
 * Shows a countdown screen from the current profile and active tribe. onCreate binds the layout,
 * gets the view model, applies the theme color to the day counter and the button, and then
 * subscribes to the view model's two live sources. Each profile emission sets the greeting, draws
 * progress and animates the day count. Each tribe emission loads the logo and restyles the
 * description around the tribe name.
 */
package be.peldania.app.ui.countdown

import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import be.peldania.app.R
import be.peldania.app.data.model.Profile
import be.peldania.app.data.model.Tribe
import be.peldania.app.extensions.adjustToTheme
import be.peldania.app.extensions.colorWordsInText
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.extensions.load
import be.peldania.app.ui.profile.customviews.ProfileCompletionView
import com.google.android.material.chip.Chip

class CountdownActivity : AppCompatActivity() {

    private lateinit var mViewModel: CountdownViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before initViews and initObservers, because both look up views in this
        // layout.
        setContentView(R.layout.activity_countdown)

        // The view model is kept across configuration changes, so a rotation reuses the same live
        // data instead of building new repositories.
        mViewModel = ViewModelProviders.of(this).get(CountdownViewModel::class.java)

        initViews()
        initObservers()
    }

    private fun initViews(){
        findViewById<TextView>(R.id.tvDaysToGo).apply {
            adjustToTheme()
        }

        findViewById<Chip>(R.id.btnToApp).apply {
            chipBackgroundColor = ColorStateList.valueOf(getThemeColor())
        }
    }

    /**
     * Inside with, this is the view model, so the observers pass this@CountdownActivity as the
     * lifecycle owner.
     */
    private fun initObservers() = with(mViewModel) {
        profileLive.observe(this@CountdownActivity, Observer<Profile>{ profile ->
            findViewById<TextView>(R.id.tvTitle).text = getString(R.string.countdown_title, profile.first_name)

            findViewById<ProfileCompletionView>(R.id.pcvCountdown).apply {
                startAngle = -90f
                drawProgress(profile.getCountdownPercentage())
            }

            // Counts the displayed days up from 0 to the remaining days
            ValueAnimator.ofFloat(0f, 1f).apply {
                addUpdateListener {
                    findViewById<TextView>(R.id.tvDaysToGo).text =
                        ((it.animatedValue as Float) * profile.days_before_access).toInt().toString()
                }
                // The duration is in milliseconds, so the count-up lasts one second.
                duration = 1000
            }.start()
        })

        tribeLive.observe(this@CountdownActivity, Observer<Tribe> { tribe ->
            findViewById<ImageView>(R.id.ivTribe).load(tribe.logo)

            findViewById<TextView>(R.id.tvDescription).apply {
                val desc = getString(R.string.countdown_description, tribe.name)
                text = desc.colorWordsInText(tribe.name, getThemeColor())
            }
        })

        findViewById<Chip>(R.id.btnToApp).setOnClickListener {
            finish()
        }
    }
}
