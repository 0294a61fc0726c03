package be.peldania.app.networking

import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import retrofit2.Call

/**
 * A non-2xx answer; the message is the one RestClient.parseError reads from it.
 */
class ApiException(val code: Int, message: String) : IOException(message)

/**
 * Executes a fresh copy of the call on the io scheduler for each subscriber and emits its body
 * once; a non-2xx answer fails with an ApiException.
 */
fun <T> Call<T>.asObservable(): Observable<T> = Observable.fromCallable {
    /**
     * A Call runs only once, so each subscriber executes its own clone.
     */
    val response = clone().execute()
    if (!response.isSuccessful) {
        // An empty parsed message falls back to the status, for example "HTTP 500".
        throw ApiException(response.code(), RestClient.parseError(response).message.ifEmpty { "HTTP ${response.code()}" })
    }
    /**
     * A 2xx answer without a body, such as 204, fails too, since an Observable cannot emit null.
     */
    response.body() ?: throw ApiException(response.code(), "Empty body")
}.subscribeOn(Schedulers.io())
