/*
 * Shows a row of header pages that the user swipes through, each page being either a
 * center-cropped image or a cued YouTube video, with a circle indicator under the pager. Each
 * constructor inflates the layout, and only then can setMedia be called, because setMedia looks up
 * the pager and indicator in that layout. setMedia builds an adapter that turns each HeaderItem
 * into a HeaderItemFragment through newInstance. newInstance packs the media string and video flag
 * into the fragment arguments, which onCreate reads back. The click callback is not packed into
 * the arguments, so the adapter sets it on every fragment it hands out.
 */
package be.peldania.app.customviews

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import be.peldania.app.R
import be.peldania.app.extensions.loadCenterCrop
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import me.relex.circleindicator.CircleIndicator

/**
 * Each of the three constructors calls init, so the child views exist however the view is created,
 * from code or from XML.
 */
class ImageHeaderPager : ConstraintLayout {
    constructor(context: Context): super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet, style: Int): super(context, attributeSet, style) {
        init()
    }

    fun init() {
        // The layout is attached to this view as its parent, which lets the findViewById calls in
        // setMedia find the pager and indicator as children.
        inflate(context, R.layout.image_header_pager, this)
    }

    /**
     * Each call replaces the pager adapter with a new one for the given list. The indicator is
     * bound only after the adapter is set, so it counts the new pages. The default callback
     * ignores clicks.
     */
    fun setMedia(fragmentManager: FragmentManager, media: List<HeaderItem>,
                        onItemClick: (View, String) -> Unit = {_, _ ->}) {
        findViewById<ViewPager>(R.id.imagePager).adapter = ImageHeaderFragmentAdapter(fragmentManager, media, onItemClick)
        findViewById<CircleIndicator>(R.id.imageIndicator).setViewPager(findViewById<ViewPager>(R.id.imagePager))
    }

    /**
     * The callback is kept here, not in the arguments, and copied onto the fragments in both
     * getItem and instantiateItem.
     */
    inner class ImageHeaderFragmentAdapter(fm: FragmentManager, val media: List<HeaderItem>, var onItemClick: (View, String) -> Unit = {_, _ ->})
        : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // media[position] relies on the pager asking only for positions below getCount.
            return HeaderItemFragment.newInstance(media[position]).apply { onItemClick = this@ImageHeaderFragmentAdapter.onItemClick }
        }

        // Fragments are found again by this id, so a page of another item gets a new fragment.
        override fun getItemId(position: Int) = (media[position].hashCode().toLong() shl 32) + position

        // A fragment the manager restored was not made by getItem, so it gets the callback here.
        override fun instantiateItem(container: ViewGroup, position: Int): Any =
            (super.instantiateItem(container, position) as HeaderItemFragment).apply { onItemClick = this@ImageHeaderFragmentAdapter.onItemClick }

        override fun getCount() = media.size
    }

    /**
     * media is the image source for loadCenterCrop when isVideo is false, and the video id for
     * cueVideo otherwise. Because this is a data class, equal items give equal hash codes in
     * getItemId.
     */
    data class HeaderItem(
        val isVideo: Boolean = false,
        val media: String? = null,
    )

    class HeaderItemFragment : Fragment() {
        /**
         * This is set only when arguments exist, so the fragment must be made with newInstance
         * before its view is built.
         */
        private lateinit var headerItem: String
        private var isVideo: Boolean = false

        /**
         * The callback gets the clicked image view and the media string.
         */
        var onItemClick: (View, String) -> Unit = {_, _ ->}

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            arguments?.let {
                // The media value is read back as a String; null media shows nothing.
                headerItem = it.getSerializable(ARG_HEADER_ITEM) as String? ?: ""
                isVideo = it.getBoolean(ARG_IS_VIDEO)
            }
        }

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            return inflater.inflate(R.layout.image_header_item, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            // The player view observes the lifecycle of this view of the page, including on image
            // pages where it is hidden, so it is released when the view goes.
            viewLifecycleOwner.lifecycle.addObserver(requireView().findViewById<YouTubePlayerView>(R.id.ytView))

            // Image pages hide the player. Video pages keep it visible and get no click listener.
            if (!isVideo) {
                requireView().findViewById<YouTubePlayerView>(R.id.ytView).visibility = View.GONE
                val imageView = requireView().findViewById<ImageView>(R.id.ivHeaderItem)
                imageView.loadCenterCrop(headerItem)
                requireView().findViewById<ImageView>(R.id.ivHeaderItem).setOnClickListener {
                    onItemClick.invoke(it, headerItem)
                }
            } else {
                // The video is cued at 0 seconds only in onReady, since the player cannot take
                // calls before then.
                requireView().findViewById<YouTubePlayerView>(R.id.ytView).addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                    override fun onReady(youTubePlayer: YouTubePlayer) {
                        youTubePlayer.cueVideo(headerItem, 0f)
                    }
                })
            }
        }

        companion object {
            /**
             * onCreate reads the arguments with the same keys that newInstance writes them under.
             */
            var ARG_HEADER_ITEM = "headerItem"
            var ARG_IS_VIDEO = "isVideo"

            @JvmStatic
            fun newInstance(headerItem: HeaderItem) =
                HeaderItemFragment().apply {
                    arguments = Bundle().apply {
                        // A null media value is stored as null here and becomes "" in onCreate.
                        putSerializable(ARG_HEADER_ITEM, headerItem.media)
                        putBoolean(ARG_IS_VIDEO, headerItem.isVideo)
                    }
                }
        }
    }
}
