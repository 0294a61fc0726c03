/*
 * Hosts the policy file list by placing a PolicyFileFragment in the container on first creation;
 * after recreation the fragment manager restores the existing fragment, so none is added again.
 */
package be.peldania.app.ui.policyfiles

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import be.peldania.app.R

class PolicyFileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy_file)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, PolicyFileFragment.newInstance())
                    .commitNow()
        }
    }

}
