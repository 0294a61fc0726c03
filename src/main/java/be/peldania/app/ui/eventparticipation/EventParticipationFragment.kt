/*
 * A bottom sheet where the user says whether they take part in one event and then confirms. Set-up
 * runs in order: get the view model and give it the event id, tint the views, attach the row
 * listeners, then observe the stored event. Each emitted event refreshes the closing-time texts,
 * the highlighted row and the confirm handler. Confirming sends the choice, and on success the
 * form is opened for participants before the sheet closes.
 */
package be.peldania.app.ui.eventparticipation

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import be.peldania.app.R
import be.peldania.app.customviews.RoundedBottomSheetDialogFragment
import be.peldania.app.data.model.Event
import be.peldania.app.extensions.adjustToTheme
import be.peldania.app.extensions.getThemeColor
import be.peldania.app.extensions.snackbar
import be.peldania.app.extensions.startWeb
import com.google.android.material.chip.Chip

class EventParticipationFragment() : RoundedBottomSheetDialogFragment() {

    /** The event id is kept in the arguments, so a sheet rebuilt after a rotation has it too. */
    constructor(eventId: Long) : this() {
        arguments = Bundle().apply { putLong("event_id", eventId) }
    }

    /**
     * requireArguments throws if the sheet was built with the no-argument constructor and no
     * arguments were set afterwards.
     */
    val eventId get() = requireArguments().getLong("event_id")

    private lateinit var mViewModel: EventParticipationViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_event_participation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel = ViewModelProviders.of(this).get(EventParticipationViewModel::class.java)
        // This must come before initObservables, because eventLive stays null until setEvent runs
        // and the safe call there would then attach no observer.
        mViewModel.setEvent(eventId)
        initViews()
        initListeners()
        initObservables()
    }

    private fun initListeners() {
        getView()?.findViewById<ImageView>(R.id.ivClose)?.setOnClickListener { dismiss() }
        getView()?.findViewById<LinearLayout>(R.id.llParticipating)?.setOnClickListener {
            // Clicking a row only changes the shown selection, and nothing is sent until confirm
            // is pressed.
            setParticipating(true)
        }
        getView()?.findViewById<LinearLayout>(R.id.llNotParticipating)?.setOnClickListener {
            setParticipating(false)
        }
    }

    private fun initViews() {
        getView()?.findViewById<Chip>(R.id.chTime)?.chipBackgroundColor =
            ColorStateList.valueOf(getThemeColor())
        getView()?.findViewById<Chip>(R.id.btnConfirm)?.chipBackgroundColor =
            ColorStateList.valueOf(getThemeColor())
        getView()?.findViewById<CheckBox>(R.id.cbParticipating)
            ?.adjustToTheme()
        getView()?.findViewById<CheckBox>(R.id.cbNotParticipating)
            ?.adjustToTheme()
    }

    private fun initObservables() {
        // The observer is bound to viewLifecycleOwner, so it stops when the sheet's view is
        // destroyed. Every new emission resets the rows to the stored status, which replaces any
        // selection not yet confirmed.
        mViewModel.eventLive?.observe(viewLifecycleOwner, Observer { event ->
            setParticipating(event.participationStatus)
            getView()?.findViewById<Chip>(R.id.chTime)?.text = event.timeUntilParticipationClosing
            getView()?.findViewById<TextView>(R.id.tvParticipateUntil)
                ?.text = event.timeUntilParticipationClosingFullString
            // The listener is set again on each emission, so the latest event is the one handed to
            // openForm.
            getView()?.findViewById<Chip>(R.id.btnConfirm)?.setOnClickListener {
                // The choice is saved first and the form is opened only on success, so a choice
                // made beside an unanswered form is kept as well.
                run {
                    // Comparing with true counts a missing view or checkbox as not participating.
                    val participating = getView()?.findViewById<CheckBox>(R.id.cbParticipating)?.isChecked == true
                    mViewModel.participateInEvent(
                        participating,
                        this::snackbar,
                        { openForm(event) })
                }
            }
        })
    }

    fun openForm(event: Event) {
        // The checkbox is read again when the success callback runs, and the form opens only when
        // it is checked and the event has a form, so the sheet closes in every case.
        if (getView()?.findViewById<CheckBox>(R.id.cbParticipating)?.isChecked == true && event.form != null) {
            startWeb(event.form?.url)
        }
        dismiss()
    }

    /**
     * Sets backgrounds according to chosen Status and the themeColor
     */
    private fun setParticipating(participating: Boolean? = null) {
        // For example, null gives p false and n false, so both rows keep the accent colour and
        // neither box is checked, while true highlights and checks only the participating row.
        val p = participating == true
        val n = participating == false
        // The chosen row gets the theme colour on its background, text and checkbox, and the other
        // row gets colorAccent.
        ColorStateList.valueOf(if (p) getThemeColor() else ContextCompat.getColor(requireContext(), R.color.colorAccent)).run {
            getView()?.findViewById<LinearLayout>(R.id.llParticipating)?.backgroundTintList = this
            getView()?.findViewById<TextView>(R.id.tvParticipating)?.setTextColor(this)
            getView()?.findViewById<CheckBox>(R.id.cbParticipating)?.buttonTintList = this
            getView()?.findViewById<CheckBox>(R.id.cbParticipating)?.isChecked = p
        }
        ColorStateList.valueOf(if (n) getThemeColor() else ContextCompat.getColor(requireContext(), R.color.colorAccent)).run {
            getView()?.findViewById<LinearLayout>(R.id.llNotParticipating)?.backgroundTintList = this
            getView()?.findViewById<TextView>(R.id.tvNotParticipating)?.setTextColor(this)
            getView()?.findViewById<CheckBox>(R.id.cbNotParticipating)?.buttonTintList = this
            getView()?.findViewById<CheckBox>(R.id.cbNotParticipating)?.isChecked = n
        }
    }
}
