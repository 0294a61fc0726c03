/*
 * Shows one profile question with its answers, and lets the user pick an existing answer or add a
 * new one through a text dialog. The question id comes in through the argument bundle built by
 * newInstance. The ViewModel loads the question from Realm into LiveData, and the observer fills
 * the title and the answer list. Picking a row or confirming the dialog goes through the ViewModel
 * to the repository, and any failure is shown in a snackbar. The load must run before
 * initializeObservers, because it swaps the LiveData instance that gets observed.
 */
package be.peldania.app.ui.completeprofile.completeProfilePage

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import be.peldania.app.R
import be.peldania.app.adapters.ProfileAnswerAdapter
import be.peldania.app.data.model.Answer
import be.peldania.app.extensions.snackbar
import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.android.synthetic.main.fragment_complete_profile.*

class CompleteProfileQuestionFragment : Fragment() {

    private lateinit var viewModel: CompleteProfileQuestionViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_complete_profile, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Scoped to this fragment, so its Realm is closed only when the fragment is finally
        // destroyed.
        viewModel = ViewModelProviders.of(this).get(CompleteProfileQuestionViewModel::class.java)

        // We get the question id from the given arguments
        // We set -1L as fall back if no argument are found
        val questionId = arguments?.getLong(QUESTION_KEY, -1L) ?: -1L

        // Getting question from DB
        viewModel.getQuestionByIdFromRealm(questionId)

        // The adapter starts empty and is filled only by the observer; tapping a row posts that
        // answer's id for the current question and shows the error message, or an empty string if
        // the throwable has none.
        rvAnswers.adapter =
            ProfileAnswerAdapter(emptyList()) { _: View, answer: Answer ->
                viewModel.postAnswerForQuestion(questionId, answer.id,
                                                { throwable ->
                                                    throwable.printStackTrace()
                                                    snackbar(this@CompleteProfileQuestionFragment,
                                                             throwable.message ?: "")
                                                })
            }

        rvAnswers.layoutManager = LinearLayoutManager(this@CompleteProfileQuestionFragment.activity)

        // The dialog's confirm callback hands the typed text and the same questionId to
        // handleInputOfDialog.
        tvNewAnswer.setOnClickListener {
            MaterialDialog.Builder(requireContext())
                .title(resources.getString(R.string.complete_profile_dialog_title))
                .negativeText(resources.getString(R.string.common_cancel))
                .inputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                .input(resources.getString(R.string.complete_profile_dialog_hint),
                       null,
                       { _, input ->
                           handleInputOfDialog(input, questionId)
                       })
                .show()
        }

        // Initialize observers
        initializeObservers()
    }

    // Null or empty input is dropped without a request; any other text, including whitespace only,
    // is posted as a new answer.
    private fun handleInputOfDialog(input: CharSequence?, questionId: Long) {
        input?.let {
            if (input.isEmpty()) return@let
            viewModel.postNewAnswerToQuestion(input.toString(),
                                              questionId,
                                              { throwable ->
                                                  throwable.printStackTrace()
                                                  snackbar(this@CompleteProfileQuestionFragment,
                                                           throwable.message ?: "")
                                              },
                                              {
                                                  // On success we scroll to the selected answer
                                                  val indexOfNewAnswer =
                                                      profileAdapter.data.indexOfFirst { it.selected ?: false }
                                                  // indexOfFirst treats a null selected flag as false
                                                  // and searches the adapter data as it is when the
                                                  // success callback runs.
                                                  rvAnswers.scrollToPosition(indexOfNewAnswer)
                                              })
        }
    }

    private fun initializeObservers() {
        // With the fragment as lifecycle owner, each emitted question replaces the whole list,
        // sorted by the answer field or empty when answers is null, and redraws every row.
        viewModel.mQuestionLive.observe(this) {
            tvQuestion.text = it.question
            profileAdapter.data = it.answers?.sort("answer") ?: emptyList()
            profileAdapter.notifyDataSetChanged()
        }
    }

    // The cast is valid only after the adapter is assigned in onActivityCreated.
    private val profileAdapter: ProfileAnswerAdapter
        get() = rvAnswers.adapter as ProfileAnswerAdapter

    companion object {
        const val TAG = "CompleteProfileQuestionFragment"

        const val QUESTION_KEY = "questionId"

        /**
         * Stores the id under QUESTION_KEY so onActivityCreated can read it back; without this
         * bundle the id falls back to -1L.
         */
        fun newInstance(questionId: Long) = CompleteProfileQuestionFragment().apply {
            arguments = Bundle().apply {
                putLong(QUESTION_KEY, questionId)
            }
        }
    }

}
