/*
 * Shows a poll as a list of answers with a confirm card and an info line, and reports the chosen
 * answers back through a callback. The layout, the list wiring and the click handling are set up
 * once in init. setPoll is then called with each poll: it works out the poll's display state,
 * pushes the answers and that state into the shared adapter, and toggles the card and the info
 * text. The confirm card's click reads the adapter's current data, so the submission is whatever
 * the adapter holds when it is tapped.
 */
package be.peldania.app.customviews

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import be.peldania.app.R
import be.peldania.app.adapters.PollAnswerAdapter
import be.peldania.app.data.model.Poll
import be.peldania.app.data.model.PollAnswer
import be.peldania.app.extensions.getThemeColor

class PollView : ConstraintLayout {
    /**
     * Receives only the answers whose answered flag is set when the confirm card is tapped; the
     * default does nothing.
     */
    var onSubmit: (List<PollAnswer>) -> Unit = {}

    /**
     * Created on first use, which is initAnswerList for views inflated from XML, so one instance
     * backs both the list and the submit filter.
     */
    private val adapter by lazy { PollAnswerAdapter() }

    private var poll: Poll? = null

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context, attrs)
    }

    fun setPoll(poll: Poll) {
        this.poll = poll

        // The checks run in order. An unfinished poll with an answer is ANSWERED, and a finished
        // one is CLOSED or REVEALED according to show_results. Anything else stays ANSWERING,
        // including a finished poll whose show_results is neither true nor false.
        val state = if (poll.hasAnAnswer() && !poll.isFinished) {
            PollAnswerAdapter.PollStates.ANSWERED
        } else if (poll.isFinished && poll.show_results == false) {
            PollAnswerAdapter.PollStates.CLOSED
        } else if (poll.isFinished && poll.show_results == true) {
            PollAnswerAdapter.PollStates.REVEALED
        } else {
            PollAnswerAdapter.PollStates.ANSWERING
        }

        adapter.updateData(poll.poll_answers, state)

        // Only ANSWERING keeps the confirm card; every other state hides it and shows an
        // explanatory text instead.
        when (state) {
            PollAnswerAdapter.PollStates.ANSWERING -> {
                findViewById<CardView>(R.id.cvConfirm).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvExtraInfo).visibility = View.GONE
            }
            PollAnswerAdapter.PollStates.ANSWERED -> {
                findViewById<CardView>(R.id.cvConfirm).visibility = View.GONE
                findViewById<TextView>(R.id.tvExtraInfo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvExtraInfo).setText(R.string.poll_results_will_be_revealed)

            }
            PollAnswerAdapter.PollStates.REVEALED -> {
                findViewById<CardView>(R.id.cvConfirm).visibility = View.GONE
                findViewById<TextView>(R.id.tvExtraInfo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvExtraInfo).setText(R.string.poll_is_finished)
            }
            PollAnswerAdapter.PollStates.CLOSED -> {
                findViewById<CardView>(R.id.cvConfirm).visibility = View.GONE
                findViewById<TextView>(R.id.tvExtraInfo).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvExtraInfo).setText(R.string.poll_is_finished)
            }
        }
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        // The layout is only inflated when the view comes from XML
        if (attrs == null) {
            return
        }
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.poll_view, this, true)

        findViewById<CardView>(R.id.cvConfirm).setCardBackgroundColor(
            ColorStateList.valueOf(getThemeColor())
        )

        initAnswerList()

        findViewById<CardView>(R.id.cvConfirm).setOnClickListener {
            onSubmit(adapter.data.filter { it.answered })
        }
    }

    private fun initAnswerList() {
        findViewById<RecyclerView>(R.id.rvAnswers).adapter = adapter
        findViewById<RecyclerView>(R.id.rvAnswers).layoutManager = LinearLayoutManager(context)
    }
}
