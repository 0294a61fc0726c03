/*
 * Wraps a QuestionRepository around one Realm instance and exposes the loaded question as LiveData
 * for the fragment. The posting methods pass the ids, text and callbacks unchanged to the
 * repository, and onCleared releases both the repository's calls and the Realm.
 */
package be.peldania.app.ui.completeprofile.completeProfilePage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import be.peldania.app.data.model.Question
import be.peldania.app.repository.QuestionRepository
import io.realm.Realm

/**
 * Every constructor parameter has a default, so Kotlin also emits a no-arg constructor, which the
 * default ViewModel factory can call.
 */
class CompleteProfileQuestionViewModel(val realm: Realm = Realm.getDefaultInstance()) : ViewModel() {

    private val mQuestionRepository = QuestionRepository(realm)

    var mQuestionLive: MutableLiveData<Question> = MutableLiveData()

    fun getQuestionByIdFromRealm(questionId: Long) {
        // Replaces the LiveData instance, so observers attached before this call are not notified.
        mQuestionLive = mQuestionRepository.getQuestionByIdFromRealm(questionId)
    }

    fun postNewAnswerToQuestion(newAnswer: String, questionId: Long,
                                onError: (Throwable) -> Unit, onSuccess: () -> Unit = {}) {
        mQuestionRepository.postNewAnswer(questionId = questionId, answer = newAnswer,
                                          onError = onError, onSuccess = onSuccess)
    }

    fun postAnswerForQuestion(questionId: Long, answerId: Long,
                              onError: (Throwable) -> Unit, onSuccess: () -> Unit = {}) {
        mQuestionRepository.postAnswerToQuestion(questionId = questionId,
                                                 answerId = answerId,
                                                 onError = onError, onSuccess = onSuccess)
    }

    override fun onCleared() {
        super.onCleared()
        // The repository's calls are disposed before the Realm it was built on is closed.
        mQuestionRepository.disposeCalls()
        realm.close()
    }

}
