/*
 * Declares the Retrofit HTTP endpoints the app uses for login, tribes, profiles, events, chats,
 * devices, feed, spotlights, questions, filters, totem names and polls. Each method only builds a
 * Call, and nothing is sent until the caller executes or enqueues it. Results come back as raw
 * Gson JsonObject or JsonArray for the caller to parse, or as Unit for the two connect calls. Most
 * paths sit under api/tribes/{tribe_id}, so those calls need a tribe id first, while api/me,
 * api/auth/connect and api/devices do not. Parameters travel as path segments, query strings, form
 * fields or multipart parts, as each method's annotations choose.
 */
package be.peldania.app.networking

import com.google.gson.JsonArray
import com.google.gson.JsonObject

import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

import okhttp3.MultipartBody

/**
 * Paths have no leading slash, so Retrofit resolves them relative to the base URL's path rather
 * than its host root.
 */
interface ApiManagerService {

    @GET("api/me")
    fun getUser(): Call<JsonObject>

    /**
     * Sends only the email; Call<Unit> means Retrofit reads no value out of the response body.
     */
    @FormUrlEncoded
    @POST("api/auth/connect")
    fun requestConnectCode(@Field("email") email: String): Call<Unit>

    /**
     * Posts to the same endpoint as requestConnectCode, differing only in the extra code field
     * sent alongside the email.
     */
    @FormUrlEncoded
    @POST("api/auth/connect")
    fun connectAccount(@Field("email") email: String, @Field("code") code: String): Call<Unit>

    //TRIBES
    @GET("api/tribes/{tribe_id}/profile")
    fun getOwnTribeProfile(@Path("tribe_id") id: Long): Call<JsonObject>


    /**
     * Has no body parameters, so Retrofit sends the POST with an empty body and only the tribe id
     * in the path.
     */
    @POST("api/tribes/{tribe_id}/app-open")
    fun openApp(@Path("tribe_id") tribe_id: Long): Call<JsonObject>

    //ACTIVITY
    @GET("api/tribes/{tribe_id}/activity")
    fun getActivityForTribe(@Path("tribe_id") id: Long): Call<JsonArray>

    @GET("api/tribes/{tribe_id}/profiles/{profile_id}/activity")
    fun getActivityForProfile(@Path("tribe_id") tribe_id: Long, @Path("profile_id") profile_id: Long): Call<JsonArray>

    //PROFILE
    @GET("api/tribes/{tribe_id}/profiles")
    fun getProfilesInTribe(@Path("tribe_id") tribeId: Long, @Query("since") since: Long): Call<JsonArray>

    @GET("api/tribes/{tribe_id}/profiles/{profile_id}")
    fun visitProfile(@Path("tribe_id") tribeId: Long, @Path("profile_id") profileId: Long): Call<JsonObject>

    /**
     * This and the next two methods post to the same profile endpoint, each sending one form
     * field, so bio, totem name and phone go out in separate requests.
     */
    @FormUrlEncoded
    @POST("api/tribes/{tribe_id}/profile")
    fun updateProfileBio(@Path("tribe_id") tribeId: Long, @Field("bio") bio: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("api/tribes/{tribe_id}/profile")
    fun updateProfileTotem(@Path("tribe_id") tribeId: Long, @Field("totem_name") totemName: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("api/tribes/{tribe_id}/profile")
    fun updateProfilePhone(@Path("tribe_id") tribeId: Long, @Field("phone") phone: String): Call<JsonObject>

    /**
     * Retrofit leaves out a multipart part whose value is null, so passing only state_id or only
     * image sends just that part.
     */
    @Multipart
    @POST("api/tribes/{tribe_id}/profile")
    fun updateProfileState(@Path("tribe_id") tribeId: Long, @Part("state_id") state_id: Long?, @Part image: MultipartBody.Part?): Call<JsonObject>

    @Multipart
    @Streaming
    @POST("api/tribes/{tribe_id}/feedback")
    fun sendFeedback(@Path("tribe_id") tribe_id: Long, @Part("message") text: String, @Part image: MultipartBody.Part?, @Part("button_id") buttonID: Int): Call<JsonObject>



    //EVENT
    @GET("api/tribes/{tribe_id}/events/{event_id}")
    fun getEventDetails(@Path("tribe_id") tribe_id: Long, @Path("event_id") event_id: Long): Call<JsonObject>

    /**
     * Defaults are evaluated on each Kotlin call: since becomes the current Unix time in seconds,
     * with integer division dropping milliseconds (1,234,999 ms gives 1,234), and limit becomes
     * 15.
     */
    @GET("api/tribes/{tribe_id}/events")
    fun getEventsInTribe(@Path("tribe_id") tribe_id: Long, @Query("since") since: Long = System.currentTimeMillis()/1000, @Query("limit") limit: Int = 15): Call<JsonArray>


    /**
     * Each label becomes its own labels[] query entry, so listOf(3, 7) yields
     * labels[]=3&labels[]=7, and an empty list adds none.
     */
    @GET("api/tribes/{tribe_id}/events")
    fun getEventsInTribeFiltered(@Path("tribe_id") tribe_id: Long, @Query("since") since: Long = System.currentTimeMillis()/1000, @Query("labels[]") labels: List<Int> = listOf()): Call<JsonArray>

    /**
     * A null since or until is left out of the query, while search is always sent, as search= when
     * empty; the tribe id here is an Int, not a Long.
     */
    @GET("api/tribes/{tribe_id}/events")
    fun getEventsByDateRangeOrQuery(@Path("tribe_id") tribe_id: Int, @Query("since") startDate: Long?, @Query("until") endDate: Long?, @Query("search") query: String): Call<JsonArray>

    /**
     * Same query shape as getEventsByDateRangeOrQuery, aimed at the meet resource and taking a
     * Long tribe id.
     */
    @GET("api/tribes/{tribe_id}/meet")
    fun getMeetInTribe(@Path("tribe_id") tribe_id: Long, @Query("since") startDate: Long?, @Query("until") endDate: Long?, @Query("search") query: String): Call<JsonArray>

    @GET("api/tribes/{tribe_id}/events/{event_id}/participants")
    fun getEventParicipants(@Path("tribe_id") tribe_id: Long, @Path("event_id") event_id: Long): Call<JsonArray>

    @FormUrlEncoded
    @POST("api/tribes/{tribe_id}/events/{event_id}/comment")
    fun commentOnEvent(@Path("tribe_id") tribe_id: Long, @Path("event_id") event_id: Long, @Field("comment") comment: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("api/tribes/{tribe_id}/events/{event_id}/participate")
    fun participateInEvent(@Path("tribe_id") tribe_id: Long, @Path("event_id") event_id: Long, @Field("participate") participate: Long): Call<JsonObject>

    //CHAT
    @FormUrlEncoded
    @POST("api/tribes/{tribe_id}/conversations")
    fun createChat(@Path("tribe_id") tribe_id: Long, @Field("profile_id") profile_id: Long): Call<JsonObject>

    @GET("api/tribes/{tribe_id}/conversations")
    fun getChats(@Path("tribe_id") tribe_id: Long): Call<JsonArray>

    @GET("api/tribes/{tribe_id}/conversations/{chat_id}")
    fun getChatDetails(@Path("tribe_id") tribe_id: Long, @Path("chat_id") chat_id: Long): Call<JsonObject>

    /**
     * Sends external_id, type and text as form fields to the same path that getChatMessages reads
     * with GET.
     */
    @FormUrlEncoded
    @POST("api/tribes/{tribe_id}/conversations/{chat_id}/messages")
    fun createChatMessage(@Path("tribe_id") tribe_id: Long, @Path("chat_id") chat_id: Long, @Field("external_id") external_id: String, @Field("type") type: String, @Field("text") text: String): Call<JsonObject>

    /**
     * Unlike the other multipart calls, image is non-null here, so that part is always present
     * next to the type part.
     */
    @Multipart
    @Streaming
    @POST("api/tribes/{tribe_id}/conversations/{chat_id}/messages")
    fun createImageMessage(@Path("tribe_id") tribe_id: Long, @Path("chat_id") chat_id: Long, @Part("type") type: String, @Part image: MultipartBody.Part): Call<JsonObject>

    /**
     * until has no default, so each caller must supply it, while limit defaults to 20.
     */
    @GET("api/tribes/{tribe_id}/conversations/{chat_id}/messages")
    fun getChatMessages(@Path("tribe_id") tribe_id: Long, @Path("chat_id") chat_id: Long, @Query("until") until: Long, @Query("limit") limit: Int = 20): Call<JsonArray>

    @GET("api/tribes/{tribe_id}/conversations/{chat_id}/profiles")
    fun getChatParticipants(@Path("tribe_id") tribe_id: Long, @Path("chat_id") chat_id: Long): Call<JsonArray>

    /**
     * DELETE with three path ids; the conversation placeholder is named conversation_id here
     * rather than chat_id.
     */
    @DELETE("api/tribes/{tribe_id}/conversations/{conversation_id}/messages/{message_id}")
    fun deleteMessage(@Path("tribe_id") tribe_id: Long, @Path("conversation_id") conversationId: Long, @Path("message_id") messageID: Long): Call<JsonObject>

    /**
     * Mute and archive each take an Int flag as a form field; the path placeholder is chat_id
     * while the Kotlin parameter is conversationId.
     */
    @FormUrlEncoded
    @POST("api/tribes/{tribe_id}/conversations/{chat_id}/mute")
    fun muteChat(@Path("tribe_id") tribe_id: Long, @Path("chat_id") conversationId: Long, @Field("mute") mute: Int): Call<JsonObject>

    @FormUrlEncoded
    @POST("api/tribes/{tribe_id}/conversations/{chat_id}/archive")
    fun archiveChat(@Path("tribe_id") tribe_id: Long, @Path("chat_id") conversationId: Long, @Field("archive") archive: Int): Call<JsonObject>

    //DEVICES
    @FormUrlEncoded
    @POST("api/tribes/{tribe_id}/devices")
    fun registerDevice(@Path("tribe_id") tribe_id: Long, @Field("player_id") player_id: String, @Field("new_event") new_event: Int, @Field("new_message") new_message: Int, @Field("new_document") new_document: Int, @Field("new_group_message") new_group_message: Int, @Field("new_spotlight") new_spotlight: Int, @Field("tribe_update") tribe_update: Int, @Field("new_feed") new_feed: Int): Call<JsonObject>

    /**
     * Not tribe-scoped: the device is addressed only by player_id, sent as a query parameter.
     */
    @DELETE("api/devices")
    fun clearDevice(@Query("player_id") player_id: String): Call<JsonObject>

    @GET("api/tribes/{tribe_id}/devices")
    fun getDevice(@Path("tribe_id") tribe_id: Long, @Query("player_id") player_id: String): Call<JsonObject>

    //FEED
    @GET("api/tribes/{tribe_id}/feed")
    fun getTribeFeedOfTribe(@Path("tribe_id") tribe_id: Long): Call<JsonArray>

    /**
     * unread defaults to 0 and labels to an empty list, so a call with only the tribe id sends
     * unread=0 and no label entries.
     */
    @GET("api/tribes/{tribe_id}/feed")
    fun getTribeFeedOfTribeFiltered(@Path("tribe_id") tribe_id: Long, @Query("unread") unseen: Int = 0, @Query("labels[]") labels: List<Int> = listOf()): Call<JsonArray>

    @GET("api/tribes/{tribe_id}/feed/{feed_id}")
    fun getTribeFeedItem(@Path("tribe_id") tribe_id: Long, @Path("feed_id") feed_id: Long): Call<JsonObject>

    @FormUrlEncoded
    @POST("api/tribes/{tribe_id}/feed/{feed_id}/like")
    fun likeFeedItem(@Path("tribe_id") tribe_id: Long, @Path("feed_id") feed_id: Long, @Field("like") like: Long): Call<JsonObject>

    @FormUrlEncoded
    @POST("api/tribes/{tribe_id}/feed/{feed_id}/comment")
    fun commentOnFeedItem(@Path("tribe_id") tribe_id: Long, @Path("feed_id") feed_id: Long, @Field("comment") comment: String): Call<JsonObject>

    //Spotlight
    @GET("api/tribes/{tribe_id}/spotlights")
    fun getSpotlightsInTribe(@Path("tribe_id") tribe_id: Long): Call<JsonArray>

    @GET("api/tribes/{tribe_id}/spotlights/{spotlight_id}/liked")
    fun getSpotlightLikes(@Path("tribe_id") tribe_id: Long, @Path("spotlight_id") spotlight_id: Long): Call<JsonArray>

    @FormUrlEncoded
    @POST("api/tribes/{tribe_id}/spotlights/{spotlight_id}/like")
    fun likeSpotlight(@Path("tribe_id") tribe_id: Long, @Path("spotlight_id") spotlight_id: Long, @Field("like") isLike: Long): Call<JsonObject>

    //Questions
    @GET("api/tribes/{tribe_id}/questions")
    fun getQuestions(@Path("tribe_id") tribe_id: Long): Call<JsonArray>

    /**
     * Selecting an existing answer sends no body and puts all three ids in the path, while
     * postNewAnswer sends free text as a form field.
     */
    @POST("api/tribes/{tribe_id}/questions/{question_id}/answers/{answer_id}/select")
    fun postAnswerToQuestion(@Path("tribe_id") tribe_id: Long, @Path("question_id") question_id: Long, @Path("answer_id") answer_id: Long): Call<JsonObject>

    @FormUrlEncoded
    @POST("api/tribes/{tribe_id}/questions/{question_id}/answers")
    fun postNewAnswer(@Path("tribe_id") tribe_id: Long, @Path("question_id") question_id: Long, @Field("answer") answer: String): Call<JsonObject>


    //FILTERING
    @GET("api/tribes/{tribe_id}/topics")
    fun getTopicsInTribe(@Path("tribe_id") tribe_id: Long): Call<JsonArray>

    @GET("api/tribes/{tribe_id}/states")
    fun getStatesInTribe(@Path("tribe_id") tribe_id: Long): Call<JsonArray>

    //TOTEM NAMES
    @GET("api/tribes/{tribe_id}/totemnames")
    fun getTotemNamesForTribes(@Path("tribe_id") tribe_id: Long): Call<JsonObject>

    //POLLS
    @FormUrlEncoded
    @POST("api/tribes/{tribe_id}/polls/{poll_id}")
    fun answerPoll(@Path("tribe_id") tribe_id: Long, @Path("poll_id") poll_id: Long, @Field("poll_answer_ids[]") answers: List<Long>): Call<JsonObject>

}
