/*
 * Shows the details of one event, served by a view model built from the "event_id" long extra.
 * onCreate asks the view model to refresh the event, then observes its event and current-profile
 * LiveData. Each non-null event runs updateViews, which hands off to helpers that fill or hide the
 * chips, text, media, form button, tags, labels and reaction list. Those helpers re-run on every
 * emission and reinstall their click listeners with the newest event, except media, which is set
 * up once per activity instance. onResume starts another refresh, whose success callback calls
 * initObservables again.
 */
package be.peldania.app.ui.eventsdetail

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import android.text.Html
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap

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
import be.peldania.app.customviews.ImageHeaderPager.HeaderItem
import be.peldania.app.data.model.Event
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.extensions.setCorrectPeldaNiaArrow
import be.peldania.app.extensions.snackbar
import be.peldania.app.extensions.startWeb
import be.peldania.app.ui.eventparticipation.EventParticipationFragment
import be.peldania.app.ui.eventsdetail.attendiesbottomsheet.AttendiesBottomSheetFragment
import be.peldania.app.ui.imagepreview.ImagePreviewActivity
import be.peldania.app.util.DateUtil
import be.peldania.app.util.PeldaniaLinkMovementMethod

import com.google.android.material.chip.Chip

import kotlinx.android.synthetic.main.activity_events_detail.*

import java.util.Calendar

class EventsDetailActivity : AppCompatActivity(){
    /**
     * Stays false until updateMedia first fills the header pager; after that, later events never
     * change the pager, even if their image or video differs.
     */
    private var mediaSet = false
    /**
     * Lazy so the intent is read only after the activity exists; a missing "event_id" extra
     * reaches the factory as -1.
     */
    private val mViewModel by lazy { ViewModelProviders.of(this,
        EventsDetailViewModel.factory(intent.getLongExtra("event_id",-1))).get(EventsDetailViewModel::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events_detail)
        // On success the refresh registers the observers again; on failure its message is shown
        // through snackbar.
        mViewModel.updateEvent({initObservables()},{snackbar(it)})
        // Registers observers straight away, so any event the view model already holds is drawn
        // without waiting for the refresh.
        initObservables()

        btnForm.setChipBackgroundColor(ColorStateList.valueOf(getThemeColor()))
        // This theme colour is only a starting value; updateParticipantsCount replaces it with
        // red, yellow or the theme colour by free places.
        chParticipants.setChipBackgroundColor(ColorStateList.valueOf(getThemeColor()))
        initReactionList()
        initListeners()
    }

    private fun initListeners() {
        ivBack.setOnClickListener {
            onBackPressed()
        }
    }

    private fun initReactionList() {
        rvReactions.adapter = ReactionAdapter(emptyList())
        // With vertical scrolling turned off, the RecyclerView never scrolls by itself.
        rvReactions.layoutManager = object :LinearLayoutManager(this){
            override fun canScrollVertically(): Boolean = false
        }
    }

    /**
     * Called from onCreate and from every successful updateEvent, and each call adds one more pair
     * of observers for this lifecycle owner.
     */
    internal fun initObservables(){
        mViewModel.event.observe(this, Observer { event ->
            if(event == null){
                return@Observer
            }
            updateViews(event)
        })
        mViewModel.currentProfile.observe(this, Observer {
            profile ->
                        val currentProgress = profile.progress
                ivDivider.setCorrectPeldaNiaArrow(currentProgress)
        })

    }

    private fun updateViews(event: Event) {

        tvTitle.text = event.title
        updateDescription(event)

        chDate.text = event.dateSpan
        // The check is against true, so a null full_day shows timeSpan just as false does.
        chTime.text = if(event.full_day!=true) event.timeSpan else this.getString(R.string.event_detail_time_full_day)

        updateLocation(event)
        updateAttendies(event)
        updateAttendChip(event)
        updateTags(event)

        // Returning false leaves the editor action unconsumed; the listener is replaced on every
        // update so it sends for the latest event.
        etReactionInput.setOnEditorActionListener { _, action, _ ->
            if (action == EditorInfo.IME_ACTION_SEND) {
                sendComment(event)
            }
            false
        }
        ivSend.setOnClickListener {
            sendComment(event)
        }

        updateShare(event)
        updateAttachment(event)
        updateReactionEnabled(event)

        updateMedia(event)

        updateForm(event)
        updateLabels(event)

        updateParticipantsCount(event)
    }

    private fun updateForm(event: Event) {
        val form = event.form

        // The button appears only when a form exists and is enabled, and its click opens form.url
        // through startWeb.
        if(form!=null && form.enabled){
            btnForm.visibility = View.VISIBLE
            btnForm.text = form.button_text
            btnForm.setOnClickListener {
                startWeb(form.url)
            }
        }else{
            btnForm.visibility = View.GONE
        }

    }

    private fun updateMedia(event: Event) {
        // With a video, the pager gets two items, the video first and then the image; without one,
        // it gets only the image item. A null image becomes "" in both cases.
        if(event.image==null && event.video==null){
            ivPostImage.visibility = View.GONE
        }else if(!mediaSet){
            ivPostImage.setMedia(supportFragmentManager,
                if(event.video!=null) listOf(HeaderItem(true,event.video),
                    HeaderItem(false,event.image?:""))
                else
                    listOf(HeaderItem(false,event.image?:"")))
            { view,image ->
                view.transitionName = image
                // The clicked view's transition name is set to the image path, so the preview
                // activity can run a shared-element transition keyed on that name.
                val intent = Intent(this, ImagePreviewActivity::class.java)
                intent.putExtra(ImagePreviewActivity.PICTURE_PATH, image)
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, Pair(view, ViewCompat.getTransitionName(view)!!))
                startActivity(intent, options.toBundle())
            }
            mediaSet = true
        }
    }

    @Suppress("DEPRECATION")
    private fun updateReactionEnabled(event: Event) {
        // && binds tighter than ||, so this reads as (start in the future and type not EVENT) or
        // comments disabled. start_date is in seconds: 1700000000 becomes 1700000000000 ms before
        // the comparison. A null start counts as 0, which is in the past, so only disable_comments
        // can then hide the input.
        if ((event.start_date?:0)*1000> System.currentTimeMillis() && event.type!= Event.EVENT || event.disable_comments==true) {
            etReactionInput.visibility = View.GONE
            ivSend.visibility = View.GONE
            tvReactions.visibility = View.GONE
        }
        else{
            // Comments are shown oldest first by created_at, and the whole adapter is redrawn.
            rvReactions.setEmptyView(tvEmptyList)
            (rvReactions.adapter as ReactionAdapter).data = (event.comments.toList().sortedBy { comment ->
                comment.created_at
            })
            (rvReactions.adapter as ReactionAdapter).notifyDataSetChanged()
        }
    }

    private fun updateShare(event:Event) {
        ivShare.setOnClickListener {
            // Builds a calendar insert intent with title, description, location and start and end
            // times. A null date is turned into 0 before DateUtil converts it, and the all-day
            // extra is passed as false.
            val intent = Intent(Intent.ACTION_INSERT)
            intent.type = "vnd.android.cursor.item/event"
            intent.putExtra(CalendarContract.Events.TITLE, event.title)

            val startMillis = Calendar.getInstance()
            startMillis.timeInMillis = DateUtil.convertToCorrectTimestamp(event.start_date?:0)
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis.timeInMillis)

            val endMillis = Calendar.getInstance()
            endMillis.timeInMillis = DateUtil.convertToCorrectTimestamp(event.end_date?:0)
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis.timeInMillis)

            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false)
            intent.putExtra(CalendarContract.Events.DESCRIPTION, event.description)
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.location)

            startActivity(intent)
        }
    }

    private fun updateAttachment(event: Event) {
        // The MIME type comes from the URL's extension, so a link ending in ".pdf" opens as
        // application/pdf. If the first startActivity throws, the same URI is opened again as
        // text/plain.
        if(event.attachment!=null){
            chAttachment.setOnClickListener {
                try {
                    // Create URI
                    val intent = Intent(Intent.ACTION_VIEW)
                    val uri = Uri.parse(event.attachment?.file)
                    intent.setDataAndType(uri, MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(event.attachment?.file)))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } catch (e: Exception) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(event.attachment?.file), "text/plain")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }

            }
        }else{
            chAttachment.visibility = View.GONE
        }

    }

    private fun updateTags(event: Event) {
        // Old chips are removed first so repeated emissions don't pile up duplicates; null tags
        // leave the group empty. The sizes are dp turned into pixels: at density 2.0, the 32 dp
        // minimum height becomes 64 px.
        cgTags.removeAllViews()
        event.tags?.forEach {
            cgTags.addView(Chip(this).apply {
                setTextAppearanceResource(R.style.ChipTextTag)

                setTextColor(Color.WHITE)
                chipMinHeight = 32*resources.displayMetrics.density
                chipBackgroundColor = ColorStateList.valueOf(getThemeColor())
                chipCornerRadius = 4*resources.displayMetrics.density
                text = it.tag
            })
        }
    }

    private fun updateAttendChip(item: Event) {
        chAttend.apply {
            setOnClickListener {
                // can_participate_until is in seconds and is compared in milliseconds. A null
                // deadline becomes Long.MAX_VALUE, so the dialog always opens; once the deadline
                // has passed, clicks do nothing.
                if((item.can_participate_until?.times(1000)
                        ?: Long.MAX_VALUE)>System.currentTimeMillis())
                    EventParticipationFragment(item.id).show(supportFragmentManager,"event participation")
            }
            // Three states: true is a theme-filled chip with a check icon and 12 dp start padding;
            // false is white with a close icon; null (no answer yet) is white with a help icon.
            // Both white states use 8 dp padding.
            when (item.participationStatus) {
                true -> {
                    chAttend.text = context.getString(R.string.event_participating)
                    chipStrokeColor = ColorStateList.valueOf(getThemeColor())
                    chipBackgroundColor = ColorStateList.valueOf(getThemeColor())
                    setTextAppearance(R.style.ChipTextSelected)
                    chipIconTint = ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.colorWhite))
                    rippleColor = ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.colorBottomBarUnfocused))
                    chipIcon = ContextCompat.getDrawable(this@EventsDetailActivity, R.drawable.ic_check)
                    chipStartPadding = 12 * this.resources.displayMetrics.density
                }
                false -> {
                    chAttend.text = context.getString(R.string.event_not_participating)
                    chipStrokeColor = ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.colorBottomBarUnfocused))
                    chipBackgroundColor = ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.colorWhite))
                    setTextAppearance(R.style.ChipTextUnselected)
                    chipIconTint = ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.colorBottomBarUnfocused))
                    rippleColor = ColorStateList.valueOf(getThemeColor())
                    chipIcon = ContextCompat.getDrawable(this@EventsDetailActivity, R.drawable.ic_close)
                    chipStartPadding = 8 * this.resources.displayMetrics.density
                }
                null -> {
                    chAttend.text = context.getString(R.string.event_participation_title)
                    chipStrokeColor = ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.colorBottomBarUnfocused))
                    chipBackgroundColor = ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.colorWhite))
                    setTextAppearance(R.style.ChipTextUnselected)
                    chipIconTint = ColorStateList.valueOf(ContextCompat.getColor(this.context, R.color.colorBottomBarUnfocused))
                    rippleColor = ColorStateList.valueOf(getThemeColor())
                    chipIcon = ContextCompat.getDrawable(this@EventsDetailActivity, R.drawable.ic_help)
                    chipStartPadding = 8 * this.resources.displayMetrics.density
                }
            }

            // The participation chip is shown only for items whose type is Event.EVENT.
            visibility = if(item.type!=Event.EVENT) View.GONE else View.VISIBLE

        }
    }

    private fun updateAttendies(item: Event) {
        ivAttendies.setImages(item.participants)
        ivAttendies.setOnClickListener {
            // The bottom sheet is created without arguments and tagged with its class name.
            AttendiesBottomSheetFragment().show(supportFragmentManager,AttendiesBottomSheetFragment::class.java.name)
        }
    }

    private fun updateLocation(item: Event) {
        if(item.location.isNullOrEmpty()){
            chPlace.visibility = View.GONE
        }else{
            chPlace.text = item.location
            chPlace.setOnClickListener {
                // A geo URI at 0,0 with a q query makes the map app search for the location text,
                // not for coordinates.
                val mapIntent = Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + item.location))
                startActivity(mapIntent)
            }
        }


    }

    private fun updateDescription(event: Event) {
        tvDescription.apply {
            // The != false test is true when description is null or blank, and both hide the view.
            // Otherwise the text is parsed as HTML, and links go through the app's own movement
            // method.
            if(event.description?.isBlank()!=false){
                visibility = View.GONE
            }else{
                movementMethod = PeldaniaLinkMovementMethod.getInstance(this@EventsDetailActivity)
                text = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    Html.fromHtml(event.description, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    @Suppress("DEPRECATION")
                    Html.fromHtml(event.description)
                }
            }

        }
    }

    private fun updateParticipantsCount(event: Event) {
        // Null values count as 0. With a maximum of 20, a count of 17 leaves 3 places, which is
        // yellow; a count of 20 leaves 0, which is red; a count of 10 leaves 10, which keeps the
        // theme colour.
        val freePlaces = (event.max_participants?.toLong()?:0) - (event.participants_count?:0)
        val stateList = ColorStateList.valueOf( when{
            freePlaces<=0 -> ContextCompat.getColor(this, R.color.colorRed)
            freePlaces<5 -> ContextCompat.getColor(this, R.color.colorYellow)
            else -> getThemeColor()
        })

        // The chip is hidden whenever there is no maximum, whatever colour freePlaces chose.
        if (event.max_participants==null) {
            chParticipants.visibility = View.GONE
        }else{
            chParticipants.text = event.participantsString
            chParticipants.visibility = View.VISIBLE
            chParticipants.chipBackgroundColor = stateList
        }
    }

    private fun updateLabels(item: Event) {
        cgLabels.removeAllViews()
        // Built the same way as the tag chips, but labels is iterated without a null check, and
        // the chips use cgLabels' context.
        item.labels.forEach {
            cgLabels.addView(Chip(cgLabels.context).apply {
                setTextAppearanceResource(R.style.ChipTextTag)

                setTextColor(Color.WHITE)
                chipMinHeight = 32*resources.displayMetrics.density
                chipBackgroundColor = ColorStateList.valueOf(getThemeColor())
                chipCornerRadius = 4*resources.displayMetrics.density
                text = it.label
            })
        }
    }

    private fun sendComment(event: Event) {
        // The comment is sent to the view model, with errors shown through snackbar. The keyboard
        // is hidden and the field is cleared and unfocused straight away, whatever the send's
        // outcome.
        mViewModel.commentOnEvent(etReactionInput.text.toString(),{snackbar(it)})
        val imm = etReactionInput.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(etReactionInput.windowToken, 0)
        etReactionInput.setText("")
        etReactionInput.clearFocus()
    }

    override fun onResume() {
        super.onResume()
        // Only exceptions that updateEvent throws directly are swallowed here; failures it reports
        // through the callback still show a snackbar.
        try {
            mViewModel.updateEvent({initObservables()},{snackbar(it)})
        }catch(e : Exception){
            // Refresh failures are ignored
        }
    }
}
