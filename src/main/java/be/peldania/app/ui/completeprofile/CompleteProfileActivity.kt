/*
 * Runs a profile questionnaire as a swipeable pager. onCreate builds the pager with an empty
 * adapter, starts a backend fetch whose errors show in a snackbar, and observes the question list
 * to refill the adapter. The shown page is tracked in currentPageItem, which the next and previous
 * buttons change and page selection updates; page selection also shows or hides those buttons. The
 * pager's private scroller is swapped by reflection so page changes take a fixed time.
 */
package be.peldania.app.ui.completeprofile

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.animation.Interpolator
import android.widget.Scroller
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import be.peldania.app.R
import be.peldania.app.extensions.adjustToTheme
import be.peldania.app.extensions.snackbar
import kotlinx.android.synthetic.main.activity_complete_profile.*
import java.lang.reflect.Field

class CompleteProfileActivity : AppCompatActivity() {


    /**
     * Index of the page shown, kept equal to the pager's current item so the buttons step from the
     * right place.
     */
    private var currentPageItem: Int = 0
    private lateinit var viewModel: CompleteProfileViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_profile)

        viewModel = ViewModelProviders
            .of(this)
            .get(CompleteProfileViewModel::class.java)



        // Failures are printed and shown in a snackbar; a null message gives empty snackbar text.
        viewModel.getQuestions {
            it.printStackTrace()
            this.snackbar(it.message ?: "")
        }


        // Must run before initializeObservables, whose observer casts the pager's adapter to
        // CompleteProfilePagerAdapter.
        createPagerAdapter()


        btnNext.adjustToTheme()
        btnPrevious.adjustToTheme()


        // replace the pager's scroller so page changes animate at a fixed speed
        val scroller: Field = ViewPager::class.java.getDeclaredField("mScroller")
        // The field is private, so without this the set call below would throw
        // IllegalAccessException.
        scroller.setAccessible(true)

        // Every pager scroll, including smooth setCurrentItem calls, now takes 1000 ms whatever
        // duration the pager asks for.
        scroller.set(vpCompleteProfile, FixedSpeedScroller(this))

        initializeOnClicks()
        initializeObservables()

        ivBack.setOnClickListener {
            onBackPressed()
        }



    }

    private fun initializeObservables() {
        // Each new result replaces the adapter's list and rebuilds the pages, so the extra closing
        // page appears once questions exist.
        viewModel.allQuestions.observe(this) {
            val pagerAdapter = vpCompleteProfile.adapter as CompleteProfilePagerAdapter
            pagerAdapter.data = it
            pagerAdapter.notifyDataSetChanged()
        }

    }


    private fun createPagerAdapter() {
        vpCompleteProfile.adapter =
            CompleteProfilePagerAdapter(
                supportFragmentManager,
                emptyList()
            )
        vpCompleteProfile.currentItem = currentPageItem
        vpCompleteProfile.clipToPadding = false
        vpCompleteProfile.setPageTransformer(true, AlphaAndScaleTransformer())
        vpCompleteProfile.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Swipes also land here, which keeps currentPageItem in step with the pager.
            override fun onPageSelected(position: Int) {
                currentPageItem = position
                when (position) {
                    START_POSITION_VIEWPAGER ->{
                        btnPrevious.hide()
                        btnNext.show()
                    }
                    // A position equal to the question count is the closing page; with no
                    // questions loaded this branch value is null and never matches.
                    viewModel.allQuestions.value?.let { it.size }->{
                        btnNext.hide()
                        btnPrevious.show()
                    }
                    else -> {
                        btnNext.show()
                        btnPrevious.show()

                    }
                }
            }
        })

    }

    private fun initializeOnClicks() {
        btnNext.setOnClickListener {
            // Without loaded questions size is 0, as the pager then has no pages to move to.
            val size = viewModel.allQuestions.value?.size ?: 0
            // Allows moving up to index size, the closing page: with 3 questions, pages run 0 to 3
            // and Next stops at 3.
            if (currentPageItem < size){

                // go forward
                currentPageItem++
                vpCompleteProfile.setCurrentItem(currentPageItem, true)

            }


        }

        btnPrevious.setOnClickListener {

            if (currentPageItem > 0) {
                // go back
                currentPageItem--
                vpCompleteProfile.setCurrentItem(currentPageItem, true)
            }
        }
    }

    companion object {

        const val START_POSITION_VIEWPAGER = 0
    }

    /**
     * Ignores any duration it is given and always scrolls over mDuration milliseconds.
     */
    inner class FixedSpeedScroller : Scroller {

        private val mDuration = 1000

        constructor(context: Context) : super(context) {}

        constructor(context: Context, interpolator: Interpolator) : super(context, interpolator) {}

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        constructor(context: Context, interpolator: Interpolator, flywheel: Boolean) : super(
            context,
            interpolator,
            flywheel
        ) {
        }

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            super.startScroll(startX, startY, dx, dy, mDuration)
        }

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int) {
            super.startScroll(startX, startY, dx, dy, mDuration)
        }
    }

}
