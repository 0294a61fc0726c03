/*
 * Steps through three title and text pages with a single button. The current index survives
 * recreation through the saved state. Pressing the button on the last page opens the login and
 * closes this screen.
 */
package be.peldania.app.ui.onboarding

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import be.peldania.app.R
import be.peldania.app.ui.login.LoginActivity
import kotlinx.android.synthetic.main.activity_on_boarding.*

/** Shown on the first run: a few pages about the app, then the login. */
class OnBoardingActivity : AppCompatActivity() {

    // Each pair holds a title resource and a text resource; the page count and the last index both
    // come from this list.
    private val pages = listOf(
        R.string.on_boarding_title_1 to R.string.on_boarding_text_1,
        R.string.on_boarding_title_2 to R.string.on_boarding_text_2,
        R.string.on_boarding_title_3 to R.string.on_boarding_text_3
    )
    private var page = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_boarding)
        // Without a saved bundle the index starts at 0, the first page.
        page = savedInstanceState?.getInt("page") ?: 0
        showPage()
        btnOnBoardingNext.setOnClickListener {
            // Pre-increment moves on before the check: from the last page, index 2, it becomes 3,
            // which equals the size, so the else branch runs instead of reading past the end.
            if (++page < pages.size) showPage()
            else {
                startActivity(Intent(this, LoginActivity::class.java))
                // Finishing removes onboarding from the back stack, so back from the login does
                // not return here.
                finish()
            }
        }
    }

    private fun showPage() {
        tvOnBoardingTitle.setText(pages[page].first)
        tvOnBoardingText.setText(pages[page].second)
        // Only the last page labels the button as start; every other page labels it as next.
        btnOnBoardingNext.setText(if (page == pages.lastIndex) R.string.on_boarding_start else R.string.on_boarding_next)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the same key that onCreate reads.
        outState.putInt("page", page)
    }
}
