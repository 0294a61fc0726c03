/*
 * Shows one feed post and lets the user clap, comment, answer a poll, open a form link or
 * attachment and browse its media. The post id comes from the "postId" intent extra and is passed
 * to a view-model factory. onCreate asks the view model to refresh the item, then observes its
 * feedItem LiveData. Each non-null FeedItem goes through updateViews, which hands it to one update
 * method per screen section. Those methods rebind click listeners every time, so each handler
 * captures the latest item.
 */
package be.peldania.app.ui.postdetail

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import be.peldania.app.R
import be.peldania.app.adapters.ReactionAdapter
import be.peldania.app.customviews.ImageHeaderPager
import be.peldania.app.data.model.FeedItem
import be.peldania.app.extensions.adjustColor
import be.peldania.app.extensions.adjustToTheme
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.extensions.setCorrectPeldaNiaArrow
import be.peldania.app.extensions.isGone
import be.peldania.app.extensions.snackbar
import be.peldania.app.extensions.startWeb
import be.peldania.app.ui.imagepreview.ImagePreviewActivity
import be.peldania.app.ui.postdetail.clappersbottomsheet.ClappersBottomSheetFragment
import be.peldania.app.ui.profile.ProfileActivity
import be.peldania.app.util.PeldaniaLinkMovementMethod
import com.google.android.material.chip.Chip
import com.orhanobut.hawk.Hawk
import kotlinx.android.synthetic.main.activity_post_detail.*

class PostDetailActivity : AppCompatActivity() {

    // Lazy so the intent is readable when the view model is first touched, during onCreate; a
    // missing "postId" extra yields -1. ViewModelProviders keeps the same instance across
    // configuration changes of this activity.
    private val viewModel by lazy {
        ViewModelProviders.of(
            this, PostDetailViewModel.factory.invoke(intent.getLongExtra("postId", -1))
        ).get(PostDetailViewModel::class.java)
    }

    // Set after the first updateMedia call, so later emissions (for example after a clap or
    // comment) do not rebuild the media pager.
    private var mediaSet = false

    override fun onCreate(savedInstanceState: Bundle?) {

        // Window features must be requested before any content is added, so these calls precede
        // super.onCreate and setContentView.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        window.requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_detail)
        // Gives the header the name "post_image_<id>" so a shared-element transition started with
        // the same name can land on it. This is also the first access that creates the view model.
        ViewCompat.setTransitionName(findViewById(R.id.ivPostImage), "post_image_${viewModel.postId}")
        // Refreshes the post; on success observers are registered, and on failure the message is
        // shown in a snackbar.
        viewModel.updateFeedItem( { initObservables() },{ snackbar(it)})
        initReactions()

        btnForm.chipBackgroundColor = ColorStateList.valueOf(getThemeColor())

        initObservables()

        initListeners()

    }

    private fun initListeners() {
        // The fragment's class name is used as its fragment-manager tag.
        ivClappers.setOnClickListener {
            ClappersBottomSheetFragment().show(
                    supportFragmentManager,
                    ClappersBottomSheetFragment::class.java.name
            )
        }

        ivBack.setOnClickListener {
            onBackPressed()
        }
    }


    private fun initReactions() {
        // Starts empty; updateClappers fills it. Tapping a reaction opens that author's profile
        // under the "profile_id" extra.
        rvReactions.adapter = ReactionAdapter(listOf()) {
            val intent = Intent(this, ProfileActivity::class.java)
            intent.putExtra("profile_id", it.id)
            startActivity(intent)
        }
        // Vertical scrolling is disabled on the list itself.
        rvReactions.layoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically() = false
        }
        rvReactions.setEmptyView(tvEmptyList)
    }

    private fun initObservables() {
        viewModel.feedItem
            .observe(this, Observer {
                // A null item is only logged and then skipped, so the screen keeps its previous
                // state.
                if(it == null) {
                    Log.d("PostDetailActivity", "initObservables: feedItem is null")
                }
                it?:return@Observer
                updateViews(it)
            })

        viewModel.currentProfileLive.observe(this, Observer {
            // The current profile's progress value chooses which arrow is drawn.
            ivArrow.setCorrectPeldaNiaArrow(it.progress)
        })
    }

    private fun updateViews(it: FeedItem) {
        Log.d("PostDetailActivity", "updateViews: $it")
        updateMedia(it)

        tvPostText.text = it.title

        updateLikes(it)

        updateTags(it)

        updateReactionInput(it)

        updateClappers(it)

        updatePostDescription(it)

        updateAttachment(it)

        updatePoll(it)

        updateComments(it)

        updateForm(it)

        updateLabels(it)
    }

    private fun updatePostDescription(it: FeedItem) {
        tvPostDescription.apply {
            // A null or blank description hides the view. Otherwise the HTML is rendered with
            // clickable links, and on API 24+ CSS colors in the markup are applied.
            if (it.description.isNullOrBlank()) visibility = View.GONE else {
                movementMethod =  PeldaniaLinkMovementMethod.getInstance(this@PostDetailActivity)
                text = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(it.description, Html.FROM_HTML_OPTION_USE_CSS_COLORS)
                } else {
                    Html.fromHtml(it.description)
                }
            }
        }
    }

    private fun updateClappers(it: FeedItem) {
        // The count falls back to 0, and a null count takes the else branch. So 1 gives "1 " plus
        // the singular suffix, while 0 or null gives the plural suffix.
        tvClap.text = "${it.likes_count ?: 0} ${getString(
            when (it.likes_count) {
                1 -> R.string.suffix_applaus
                else -> R.string.suffix_applauses
            }
        )}"

        tvPostTime.text = it.moment

        val adapter = rvReactions.adapter as ReactionAdapter
        // Comments are copied into a list in ascending created_at order, oldest first.
        adapter.data = it.comments.toList().sortedBy { it.created_at }
        adapter.notifyDataSetChanged()

        ivClappers.setImages(it.likes)
    }

    // Both send paths capture this item, which is why they are rebound on every update.
    private fun updateReactionInput(it: FeedItem) {
        etReactionInput.setOnEditorActionListener(
                TextView.OnEditorActionListener { v, actionId, event ->
                    return@OnEditorActionListener when (actionId) {
                        // Returning true consumes the IME send action; other actions return false
                        // and keep their default handling.
                        EditorInfo.IME_ACTION_SEND -> {
                            sendComment(it)
                            true
                        }
                        else -> {
                            false
                        }
                    }
                })
        ivSend.setOnClickListener { _ ->
            sendComment(it)
        }
    }

    private fun updateTags(it: FeedItem) {
        // Old chips are cleared first, because this runs on every emission and would otherwise
        // duplicate tags.
        cgTags.removeAllViews()
        it.tags?.forEach {tag ->
            cgTags.addView(Chip(this).apply {
                setTextAppearanceResource(R.style.ChipTextTag)
                setTextColor(Color.WHITE)
                // Converts dp to pixels; at density 2.0 the height is 64px and the corner radius
                // 8px.
                chipMinHeight = 32 * resources.displayMetrics.density
                chipBackgroundColor = ColorStateList.valueOf(getThemeColor())
                chipCornerRadius = 4 * resources.displayMetrics.density
                text = tag.tag
            })
        }
    }

    private fun updateLikes(it: FeedItem) {
        // The post counts as clapped when the profile id stored under "current_profile" is among
        // the likers' ids. Then the clap is themed and a tap calls likeFeed with false; otherwise
        // it is greyed and a tap passes true.
        if (it.likes.map { it.id }.contains(Hawk.get("current_profile") as Long?)) {
            ivClap.adjustToTheme()
            tvClap.adjustToTheme()

            val onClick = {
                ivClap.playAnimation()
                viewModel.likeFeed(it.id,false) { snackbar(it) }
            }

            ivClap.setOnClickListener { onClick() }
            tvClap.setOnClickListener { onClick() }
        } else {
            ivClap.adjustColor(ContextCompat.getColor(this, R.color.colorBottomBarUnfocused))
            tvClap.setTextColor(ContextCompat.getColor(this, R.color.colorBottomBarUnfocused))

            val onClick: () -> Unit = {
                ivClap.playAnimation()
                viewModel.likeFeed(it.id, true) { snackbar(it) }
            }

            ivClap.setOnClickListener { onClick() }
            tvClap.setOnClickListener { onClick() }
        }
    }

    private fun updateMedia(it: FeedItem) {
        if (!mediaSet) {
            // A video, if present, becomes the first header item, flagged true, ahead of the
            // images. A video and two images give [video, image, image]; with no video only the
            // image items remain.
            val list = it.images.map {
                ImageHeaderPager.HeaderItem(false, it)
                    }.let { headerItems ->
                        it.video?.let {
                            listOf(ImageHeaderPager.HeaderItem(true,it), *headerItems.toTypedArray())
                        } ?: return@let headerItems
                    }
            // A tapped media view gets its url as transition name, so ImagePreviewActivity can
            // animate it as a shared element.
            ivPostImage.setMedia(supportFragmentManager,list) { view, url ->
                view.transitionName = url
                startActivity(Intent(this, ImagePreviewActivity::class.java).apply {
                    putExtra(ImagePreviewActivity.PICTURE_PATH, url)
                }, ActivityOptionsCompat.makeSceneTransitionAnimation(
                    this,
                    Pair(view, ViewCompat.getTransitionName(view)!!)).toBundle())
            }
            mediaSet = true
        }
    }

    private fun updateAttachment(it: FeedItem) {
        // The MIME type is guessed from the URL's file extension and may be null. If starting the
        // activity throws, the same URI is reopened as text/plain; that second attempt is not
        // caught.
        if(it.attachment != null) {
            chAttachment.setOnClickListener { _ ->
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(
                        Uri.parse(it.attachment?.file),
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            MimeTypeMap.getFileExtensionFromUrl(
                                it.attachment?.file
                            )
                        )
                    )
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } catch (e: Exception) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(
                        Uri.parse(it.attachment?.file),"text/plain"
                    )
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            }
        } else {
            // With no attachment the chip is hidden and gets no click listener.
            chAttachment.visibility = View.GONE
        }
    }

    private fun updatePoll(it: FeedItem) {
        if (it.poll != null) {
            pvPoll.visibility = View.VISIBLE
            // The poll is set again on each emission; onSubmit sends only the ids of the chosen
            // answers to answerPoll.
            it.poll?.let {
                pvPoll.setPoll(it)
            }
            pvPoll.onSubmit = { answers ->
                viewModel.answerPoll(it.poll!!.id, answers.map { it.id }) {
                    snackbar(it)
                }
            }
        } else {
            pvPoll.visibility = View.GONE
        }
    }

    private fun updateComments(it: FeedItem) {
        // Only an explicit true hides the comment input and list; null or false leaves them as
        // they are.
        if(it.disable_comments == true) {
            ivSend.isGone = true
            etReactionInput.isGone = true
            rlReactions.isGone = true
            tvEmptyList.isGone = true
            tvMoreReactions.isGone = true
        }
    }

    private fun updateForm(it: FeedItem) {
        // A null enabled flag counts as enabled; only a missing form or enabled == false hides the
        // button.
        if(it.form == null || it.form?.enabled == false) {
            btnForm.visibility = View.GONE
        } else {
            btnForm.visibility = View.VISIBLE
            val form = it.form!!
            btnForm.text = form.button_text
            btnForm.setOnClickListener {
                startWeb(form.url)
            }
        }
    }

    private fun sendComment(it: FeedItem) {
        // The raw input text is sent. Errors only reach a snackbar, while the keyboard is hidden
        // and the field cleared whatever the result.
        viewModel.commentOnFeed(it.id, etReactionInput.text.toString(), {
            snackbar(it)
        })
        (etReactionInput.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(etReactionInput.windowToken,0)
        etReactionInput.setText("")
        etReactionInput.clearFocus()
    }

    private fun updateLabels(it: FeedItem) {
        cgLabels.apply {
            this.removeAllViews()
            // Same chip styling as tags, but the whole group is hidden when there are no labels
            // and shown otherwise.
            if (it.labels.isEmpty()) {
                visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                it.labels.forEach {
                    addView(Chip(this@apply.context).apply {
                        setTextAppearanceResource(R.style.ChipTextTag)
                        setTextColor(Color.WHITE)
                        chipMinHeight = 32 * resources.displayMetrics.density
                        chipBackgroundColor =
                                ColorStateList.valueOf(getThemeColor())
                        chipCornerRadius = 4 * resources.displayMetrics.density
                        text = it.label
                    })
                }
            }
        }
    }
}
