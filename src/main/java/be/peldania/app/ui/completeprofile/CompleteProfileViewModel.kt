/*
 * Gives the activity live question results from the repository, lets it request a backend fetch
 * with an error callback, and closes its Realm instance when the ViewModel is cleared.
 */
package be.peldania.app.ui.completeprofile

import androidx.lifecycle.ViewModel
import be.peldania.app.data.model.Question
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.repository.QuestionRepository
import io.realm.Realm

class CompleteProfileViewModel(val realm: Realm = Realm.getDefaultInstance()) : ViewModel() {

    private val mQuestionRepository = QuestionRepository()
    var allQuestions: RealmResultsLiveData<Question> = mQuestionRepository.getAllProfileQuestionsLive()


    fun getQuestions(onError: (Throwable) -> Unit) {
        mQuestionRepository.getQuestionFromBackend(onError = onError)
    }

    override fun onCleared() {
        super.onCleared()
        realm.close()
    }
}
