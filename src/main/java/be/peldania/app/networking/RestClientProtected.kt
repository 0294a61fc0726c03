/*
 * Authenticated backend calls, all made through one Retrofit service whose OkHttp client adds the
 * stored access token to each request. The token lives in the default Realm: accessToken reads it
 * and saveAccessToken writes it. On a 401, the tokenRefresher authenticator swaps it for one from
 * RestClientUnProtected.refreshToken before the request is retried. Every API method wraps the
 * matching service Call with asObservable, so a request is sent only on subscription and fails
 * with ApiException on a non-2xx answer. logout asks NotificationRepository to clear the device,
 * then wipes the database and settings and restarts the app.
 */
package be.peldania.app.networking

import android.content.Intent

import be.peldania.app.App
import be.peldania.app.BuildConfig
import be.peldania.app.extensions.asInt
import be.peldania.app.repository.NotificationRepository

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.orhanobut.hawk.Hawk

import io.reactivex.Observable
import io.realm.Realm

import okhttp3.Authenticator
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

import retrofit2.Retrofit

/**
 * The backend calls that need the user's access token, which is kept in the local database.
 */
object RestClientProtected : RestClient() {

    /**
     * The stored token, read on the calling thread; null when logged out.
     */
    val accessToken: AccessToken?
        get() = Realm.getDefaultInstance().where(AccessToken::class.java).findFirst()

    /**
     * On a 401 the token is refreshed once and the request sent again with the new one; a second
     * 401, or a refused refresh, ends with that 401.
     */
    private val tokenRefresher = object : Authenticator {
        // OkHttp calls this on its own thread after a 401. Returning a request retries it;
        // returning null hands the 401 back to the caller.
        override fun authenticate(route: Route?, response: Response): Request? {
            // Once responseCount of the response is past 2, the authenticator gives up by
            // returning null.
            if (responseCount(response) > 2) return null
            // The token the failed request carried, without its scheme; null when that request had
            // no Authorization header.
            val sent = response.request().header("Authorization")?.removePrefix("Bearer ")
            // The lock is the authenticator itself, so concurrent 401s refresh one at a time.
            // Example: two calls sent token A and both got 401. The first refreshes to B and saves
            // it; the second then finds B, which differs from A, and retries with B without
            // refreshing again. When nothing is stored, token ends up null either way.
            val token = synchronized(this) {
                // This read happens inside the lock, so it sees any token another thread saved
                // there.
                val stored = accessToken
                // Another request may have refreshed it meanwhile
                if (stored?.access_token != sent) stored
                else stored?.refresh_token?.let { RestClientUnProtected.refreshToken(it) }?.also { saveAccessToken(it) }
            }
            // A missing row, a row without access_token, or a refused refresh all end here with
            // the 401.
            val access = token?.access_token ?: return null
            return response.request().newBuilder().header("Authorization", "Bearer $access").build()
        }
    }

    /**
     * HeaderInterceptor runs first, then the token interceptor. The converter factory is the one
     * RestClient provides, as in RestClientUnProtected.
     */
    private val service: ApiManagerService = Retrofit.Builder()
        .baseUrl(BuildConfig.API_HOST)
        .client(OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor())
            .addInterceptor { chain ->
                val token = accessToken?.access_token
                // The token is read again for each request, so a saved or cleared token takes
                // effect without rebuilding the client. Without a token the request goes out
                // unchanged, and a 401 then reaches the authenticator.
                chain.proceed(if (token == null) chain.request() else chain.request().newBuilder().header("Authorization", "Bearer $token").build())
            }
            .authenticator(tokenRefresher)
            .build())
        .addConverterFactory(factory)
        .build()
        .create(ApiManagerService::class.java)

    /**
     * Replaces the stored token (there is one row, id 0).
     */
    fun saveAccessToken(token: AccessToken) {
        // This runs synchronously on the calling thread, which is an OkHttp thread when the
        // authenticator saves a refreshed token.
        Realm.getDefaultInstance().executeTransaction { it.copyToRealmOrUpdate(token) }
    }

    /**
     * No stored row and a row whose access_token is null both count as logged out.
     */
    fun isLoggedIn(): Boolean = accessToken?.access_token != null

    /**
     * Unregisters this device for push, clears the local database and the settings, and restarts the
     * app at its launcher screen.
     */
    fun logout() {
        // The wipe and restart run inside the block handed to clearDevice, not right after this
        // call, so they happen only when NotificationRepository invokes that block.
        NotificationRepository().clearDevice {
            Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
            // on_boarded is read before Hawk.deleteAll and written back after it, so it is the one
            // setting that survives logout; with no stored value it comes back as false.
            val onBoarded = Hawk.get("on_boarded", false)
            Hawk.deleteAll()
            Hawk.put("on_boarded", onBoarded)
            // getLaunchIntentForPackage can return null, and then no restart happens. NEW_TASK is
            // required to start an activity from the application context; CLEAR_TASK removes the
            // activities of the logged-out session.
            App.context.packageManager.getLaunchIntentForPackage(App.context.packageName)?.let {
                App.context.startActivity(it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
        }
    }

    /**
     * As with every call here, the request is sent on subscription, on the io scheduler, once per
     * subscriber, using a clone of the Retrofit Call.
     */
    fun getUser(): Observable<JsonObject> = service.getUser().asObservable()

    /**
     * Typed Unit like connectAccount, so subscribers learn only whether the call succeeded or
     * failed with an ApiException.
     */
    fun requestConnectCode(email: String): Observable<Unit> = service.requestConnectCode(email).asObservable()

    fun connectAccount(email: String, code: String): Observable<Unit> = service.connectAccount(email, code).asObservable()

    // TRIBES
    fun getOwnTribeProfile(tribeId: Long): Observable<JsonObject> = service.getOwnTribeProfile(tribeId).asObservable()

    fun openApp(tribeId: Long): Observable<JsonObject> = service.openApp(tribeId).asObservable()

    fun sendFeedback(tribeId: Long, message: String, file: MultipartBody.Part?, buttonId: Int): Observable<JsonObject> =
        service.sendFeedback(tribeId, message, file, buttonId).asObservable()

    // ACTIVITY
    fun getActivityForTribe(tribeId: Long): Observable<JsonArray> = service.getActivityForTribe(tribeId).asObservable()

    fun getActivityForProfile(tribeId: Long, profileId: Long): Observable<JsonArray> =
        service.getActivityForProfile(tribeId, profileId).asObservable()

    // PROFILE
    fun getProfilesInTribe(tribeId: Long, since: Long): Observable<JsonArray> = service.getProfilesInTribe(tribeId, since).asObservable()

    fun visitProfile(tribeId: Long, profileId: Long): Observable<JsonObject> = service.visitProfile(tribeId, profileId).asObservable()

    fun updateProfileBio(tribeId: Long, bio: String): Observable<JsonObject> = service.updateProfileBio(tribeId, bio).asObservable()

    fun updateProfileTotem(tribeId: Long, totem: String): Observable<JsonObject> = service.updateProfileTotem(tribeId, totem).asObservable()

    fun updateProfilePhone(tribeId: Long, phone: String): Observable<JsonObject> = service.updateProfilePhone(tribeId, phone).asObservable()

    fun updateProfileState(tribeId: Long, stateId: Long, image: MultipartBody.Part?): Observable<JsonObject> =
        service.updateProfileState(tribeId, stateId, image).asObservable()

    // MEET
    fun getMeetInTribe(tribeId: Long): Observable<JsonArray> = service.getMeetInTribe(tribeId, null, null, "").asObservable()

    // EVENTS
    fun getEventDetails(tribeId: Long, eventId: Long): Observable<JsonObject> = service.getEventDetails(tribeId, eventId).asObservable()

    fun getEventsInTribe(tribeId: Long): Observable<JsonArray> = service.getEventsInTribe(tribeId).asObservable()

    /**
     * Only labels is passed by name, so any other parameters of the service method keep their
     * defaults.
     */
    fun getEventsInTribeFiltered(tribeId: Long, labels: List<Int>): Observable<JsonArray> =
        service.getEventsInTribeFiltered(tribeId, labels = labels).asObservable()

    /**
     * A null bound is left out of the query; a null query searches for everything.
     */
    fun getEventsByDateRangeOrQuery(tribeId: Long, startDate: Long?, endDate: Long?, query: String?): Observable<JsonArray> =
        service.getEventsByDateRangeOrQuery(tribeId.toInt(), startDate, endDate, query ?: "").asObservable()

    fun commentOnEvent(tribeId: Long, eventId: Long, comment: String): Observable<JsonObject> =
        service.commentOnEvent(tribeId, eventId, comment).asObservable()

    /**
     * participate goes out as its asInt value widened to Long, the type this service method takes;
     * likeFeedItem and likeSpotlight do the same.
     */
    fun participateInEvent(tribeId: Long, eventId: Long, participate: Boolean): Observable<JsonObject> =
        service.participateInEvent(tribeId, eventId, participate.asInt().toLong()).asObservable()

    // CHAT
    fun createChat(tribeId: Long, profileId: Long): Observable<JsonObject> = service.createChat(tribeId, profileId).asObservable()

    fun getChats(tribeId: Long): Observable<JsonArray> = service.getChats(tribeId).asObservable()

    fun getChatDetails(tribeId: Long, chatId: Long): Observable<JsonObject> = service.getChatDetails(tribeId, chatId).asObservable()

    /**
     * externalId and type are forwarded unchanged with the text; createImageMessage sends a
     * multipart file in place of text.
     */
    fun createChatMessage(tribeId: Long, chatId: Long, externalId: String, type: String, text: String): Observable<JsonObject> =
        service.createChatMessage(tribeId, chatId, externalId, type, text).asObservable()

    fun createImageMessage(tribeId: Long, chatId: Long, type: String, file: MultipartBody.Part): Observable<JsonObject> =
        service.createImageMessage(tribeId, chatId, type, file).asObservable()

    fun getChatMessages(tribeId: Long, chatId: Long, until: Long): Observable<JsonArray> =
        service.getChatMessages(tribeId, chatId, until).asObservable()

    fun deleteMessage(tribeId: Long, conversationId: Long, messageId: Long): Observable<JsonObject> =
        service.deleteMessage(tribeId, conversationId, messageId).asObservable()

    /**
     * mute is passed as its asInt value without widening, as archiveChat does with archive.
     */
    fun muteChat(tribeId: Long, chatId: Long, mute: Boolean): Observable<JsonObject> =
        service.muteChat(tribeId, chatId, mute.asInt()).asObservable()

    fun archiveChat(tribeId: Long, chatId: Long, archive: Boolean): Observable<JsonObject> =
        service.archiveChat(tribeId, chatId, archive.asInt()).asObservable()

    // DEVICES
    fun registerDevice(
        tribeId: Long, playerId: String, new_event: Boolean, new_message: Boolean, new_document: Boolean,
        new_group_message: Boolean, new_spotlight: Boolean, tribe_update: Boolean, new_feed: Boolean
    ): Observable<JsonObject> = service.registerDevice(
        tribeId, playerId, new_event.asInt(), new_message.asInt(), new_document.asInt(), new_group_message.asInt(),
        new_spotlight.asInt(), tribe_update.asInt(), new_feed.asInt()
    ).asObservable()

    /**
     * The backend finds the device by player id alone; tribeId is not sent.
     */
    @Suppress("UNUSED_PARAMETER")
    fun clearDevice(tribeId: Long, playerId: String): Observable<JsonObject> = service.clearDevice(playerId).asObservable()

    /**
     * Unlike clearDevice, this call forwards the tribe id along with the player id.
     */
    fun getDevice(activeTribeId: Long, playerId: String): Observable<JsonObject> = service.getDevice(activeTribeId, playerId).asObservable()

    // FEED
    fun getTribeFeedOfTribe(tribeId: Long): Observable<JsonArray> = service.getTribeFeedOfTribe(tribeId).asObservable()

    /**
     * unread is sent through asInt, next to the label list.
     */
    fun getTribeFeedOfTribeFiltered(tribeId: Long, unread: Boolean, labels: List<Int>): Observable<JsonArray> =
        service.getTribeFeedOfTribeFiltered(tribeId, unread.asInt(), labels).asObservable()

    fun getTribeFeedItem(tribeId: Long, feedItemId: Long): Observable<JsonObject> = service.getTribeFeedItem(tribeId, feedItemId).asObservable()

    fun likeFeedItem(tribeId: Long, feedItemId: Long, like: Boolean): Observable<JsonObject> =
        service.likeFeedItem(tribeId, feedItemId, like.asInt().toLong()).asObservable()

    fun commentOnFeedItem(tribeId: Long, feedItemId: Long, comment: String): Observable<JsonObject> =
        service.commentOnFeedItem(tribeId, feedItemId, comment).asObservable()

    /**
     * All the chosen answer ids go in one call.
     */
    fun answerPoll(tribeId: Long, pollId: Long, answerIds: List<Long>): Observable<JsonObject> =
        service.answerPoll(tribeId, pollId, answerIds).asObservable()

    // SPOTLIGHT
    fun getSpotlightsInTribe(tribeId: Long): Observable<JsonArray> = service.getSpotlightsInTribe(tribeId).asObservable()

    fun getSpotlightLikes(tribeId: Long, spotlightId: Long): Observable<JsonArray> = service.getSpotlightLikes(tribeId, spotlightId).asObservable()

    fun likeSpotlight(tribeId: Long, spotlightId: Long, like: Boolean): Observable<JsonObject> =
        service.likeSpotlight(tribeId, spotlightId, like.asInt().toLong()).asObservable()

    // QUESTIONS
    fun getQuestions(tribeId: Long): Observable<JsonArray> = service.getQuestions(tribeId).asObservable()

    /**
     * This picks an existing answer by id; postNewAnswer below sends a free-text answer instead.
     */
    fun postAnswerToQuestion(tribeId: Long, questionId: Long, answerId: Long): Observable<JsonObject> =
        service.postAnswerToQuestion(tribeId, questionId, answerId).asObservable()

    fun postNewAnswer(tribeId: Long, questionId: Long, answer: String): Observable<JsonObject> =
        service.postNewAnswer(tribeId, questionId, answer).asObservable()

    // FILTERING
    fun getTopicsInTribe(tribeId: Long): Observable<JsonArray> = service.getTopicsInTribe(tribeId).asObservable()

    fun getStatesInTribe(tribeId: Long): Observable<JsonArray> = service.getStatesInTribe(tribeId).asObservable()

    // TOTEM NAMES
    fun getTotemNamesForTribes(tribeId: Long): Observable<JsonObject> = service.getTotemNamesForTribes(tribeId).asObservable()
}
