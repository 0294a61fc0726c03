/*
 * Keeps the local Realm store of questions in step with the backend for the active tribe. Reads
 * hand back live Realm queries through the question DAO. Each network call is observed on the main
 * thread, and its JSON is upserted through that same DAO. Both answer methods post first and then
 * re-fetch the tribe's full question list, so stored questions reflect the answer. Every
 * subscription is passed to addCall from BaseRepository.
 */
package be.peldania.app.repository

import be.peldania.app.data.dao.questionDao
import be.peldania.app.data.model.Question
import be.peldania.app.data.util.RealmLiveData
import be.peldania.app.data.util.RealmResultsLiveData
import be.peldania.app.networking.RestClientProtected

import com.orhanobut.hawk.Hawk

import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.Realm

/**
 * The DAO and every Realm write go through the Realm passed in, which defaults to the default
 * instance of the constructing thread.
 */
class QuestionRepository(private val realm: Realm = Realm.getDefaultInstance()) : BaseRepository() {

    private val mQuestionDao = realm.questionDao()

    /**
     * Without a stored "active_tribe", Hawk returns -1L, so the query is made for tribe -1.
     */
    fun getAllProfileQuestionsLive(): RealmResultsLiveData<Question> {
        return mQuestionDao.findAll(Hawk.get("active_tribe", -1L))
    }

    fun getQuestionByIdFromRealm(questionId: Long): RealmLiveData<Question> {
        return mQuestionDao.findQuestionById(questionId)
    }


    /**
     * onSuccess runs only on completion, after every emitted response has been upserted; any
     * failure goes to onError instead.
     */
    fun getQuestionFromBackend(
        tribeId: Long = Hawk.get("active_tribe", -1),
        onError: (Throwable) -> Unit,
        onSuccess: () -> Unit = {}) {

        val disposable = RestClientProtected.getQuestions(tribeId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response -> mQuestionDao.createOrUpdateAllFromJson(Question::class.java, response.toString()) },
                { error -> onError(error) },
                { onSuccess() }
            )

        addCall(disposable)
    }


    /**
     * The refreshed question list, not the posted answer, is what gets written to Realm.
     */
    fun postNewAnswer(
        tribeId: Long = Hawk.get("active_tribe", -1),
        questionId: Long,
        answer: String,
        onError: (Throwable) -> Unit,
        onSuccess: () -> Unit) {


        val disposable = RestClientProtected.postNewAnswer(tribeId, questionId, answer)
            .observeOn(AndroidSchedulers.mainThread())
            // Reload the questions of the tribe once the answer is posted
            .switchMap {
                RestClientProtected.getQuestions(tribeId)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { question -> mQuestionDao.createOrUpdateAllFromJson(Question::class.java, question.toString()) },
                { error -> onError(error) },
                { onSuccess() }
            )
        addCall(disposable)

    }

    /**
     * Picks an existing answer by answerId rather than sending answer text, then follows the same
     * post-then-refetch path as postNewAnswer.
     */
    fun postAnswerToQuestion(
        tribeId: Long = Hawk.get("active_tribe", -1),
        questionId: Long, answerId:Long,
        onError: (Throwable) -> Unit,
        onSuccess: () -> Unit
    ) {

        val disposable = RestClientProtected.postAnswerToQuestion(tribeId, questionId, answerId)
            .observeOn(AndroidSchedulers.mainThread())
            // Reload the questions of the tribe once the answer is posted
            .switchMap {
                RestClientProtected.getQuestions(tribeId)
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { questionResponse -> mQuestionDao.createOrUpdateAllFromJson(Question::class.java, questionResponse.toString())},
                { error -> onError(error)},
                { onSuccess() })

        addCall(disposable)


    }


}
