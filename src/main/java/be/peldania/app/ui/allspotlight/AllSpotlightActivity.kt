/*
 * Lists spotlights in a list that is filled from the view model's observed data, which is
 * refreshed once on creation and again on each swipe. Errors from refreshes and likes are shown as
 * snackbars. Each row has three actions: opening a clappers bottom sheet, toggling the like, and
 * opening the author's profile. initSpotlights installs an empty adapter, and updateSpotlights
 * later casts it back, so the list must be set up before observed data is delivered.
 */
package be.peldania.app.ui.allspotlight

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import be.peldania.app.R
import be.peldania.app.adapters.ExploreSpotlightAdapter
import be.peldania.app.data.model.Spotlight
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.extensions.snackbar
import be.peldania.app.ui.allspotlight.spotlightclappersbottomsheet.SpotlightClappersBottomSheetFragment
import be.peldania.app.ui.profile.ProfileActivity
import be.peldania.app.util.UiLifecycleScope
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_all_spotlight.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AllSpotlightActivity : AppCompatActivity() {

    private lateinit var mViewModel: AllSpotlightViewModel
    private val uiScope = UiLifecycleScope()
    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before the content view is set, so these two calls
        // come before setContentView.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        window.requestFeature(android.view.Window.FEATURE_ACTIVITY_TRANSITIONS)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_all_spotlight)
        mViewModel = ViewModelProviders.of(this).get(AllSpotlightViewModel::class.java)

        // Registers uiScope with the lifecycle so that the coroutine launched in the refresh
        // handler runs against it.
        lifecycle.addObserver(uiScope)

        mViewModel.updateSpotlights {
            snackbar(this, it)
        }

        // LiveData only delivers once the activity is started, after onCreate ends, so
        // initSpotlights has installed the adapter by the time updateSpotlights casts it.
        mViewModel.spotlights.observe(this, Observer { spotlights ->
            updateSpotlights(spotlights)
        })

        initSpotlights()
        initSwipeToRefresh()

        ivBack.setOnClickListener { onBackPressed() }
    }

    private fun initSwipeToRefresh() {
        srContainer.setColorSchemeColors(getThemeColor())

        srContainer.setOnRefreshListener {
            mViewModel.updateSpotlights {
                snackbar(this, it)
            }
            // The spinner is cleared after a fixed 1000 ms, whether or not the update has finished
            // by then.
            uiScope.launch {
                delay(1000)
                srContainer.isRefreshing = false
            }
        }
    }

    /**
     * Replaces the adapter's whole list and rebinds every row. This cast fails if the adapter is
     * missing or of another type.
     */
    private fun updateSpotlights(spotlights: List<Spotlight>) {
        (rvSpotlight.adapter as ExploreSpotlightAdapter).apply {
            data = spotlights
            notifyDataSetChanged()
        }
    }

    private fun initSpotlights() {
        val spotlightAdapter = ExploreSpotlightAdapter(
            emptyList(),
            true,
            { view: View, item: Spotlight ->
                run {
                    // The spotlight id is stored on this activity's intent under the bottom
                    // sheet's key, not passed to the fragment as an argument.
                    intent.putExtra(SpotlightClappersBottomSheetFragment.SPOTLIGHT_ID, item.id)
                    val bottomSheet =
                        SpotlightClappersBottomSheetFragment()
                    bottomSheet.show(
                        supportFragmentManager,
                        SpotlightClappersBottomSheetFragment::class.java.name
                    )
                }
            },
            {
                // Sends the opposite of the current liked flag, so a liked spotlight is unliked
                // and an unliked one is liked.
                mViewModel.likeSpotlight(it.id, !it.liked, { text ->
                    snackbar(this, text)
                })
            },
            {
                val intent = Intent(this, ProfileActivity::class.java)
                // A spotlight without a profile puts a null id extra.
                intent.putExtra("profile_id", it.profile?.id as Serializable?)
                startActivity(intent)
            }
        )

        with(rvSpotlight) {
            adapter =
                spotlightAdapter
            // Vertical scrolling is turned off on this list's layout manager.
            layoutManager = object : LinearLayoutManager(this@AllSpotlightActivity) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
            setEmptyView(tvEmptyList)
        }
    }
}
