/*
 * Hosts the updates list screen: turns on window transitions, inflates the layout and places a new
 * AllUpdatesFragment in its container.
 */
package be.peldania.app.ui.allupdates

import android.os.Bundle
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import be.peldania.app.R

class AllUpdatesActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before super.onCreate and setContentView add any
        // content.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_updates)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, AllUpdatesFragment.newInstance())
                .commitNow()
        }
    }
}
