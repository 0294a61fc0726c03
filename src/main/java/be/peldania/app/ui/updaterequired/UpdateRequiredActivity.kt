package be.peldania.app.ui.updaterequired

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import be.peldania.app.R
import kotlinx.android.synthetic.main.activity_update_required.*

/**
 * Shown when the backend no longer accepts this version: the only way on is the store page in the
 * "url" extra; back closes the app instead of returning to it.
 */
class UpdateRequiredActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_required)
        btnUpdate.setOnClickListener {
            // The store page comes from the "url" extra of the intent that started this screen.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("url"))))
        }
    }

    // Closes every activity of the task below this one, so back cannot reach the app's other
    // screens.
    override fun onBackPressed() = finishAffinity()
}
