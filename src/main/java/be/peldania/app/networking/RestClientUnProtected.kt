/*
 * The backend calls that need no access token: the version check, the login steps and the token
 * refresh. UnProtectedApiService declares them for Retrofit. RestClientUnProtected builds one
 * client with only the HeaderInterceptor, so no Authorization header or 401 refresh applies here.
 * The other methods wrap their Call with asObservable; refreshToken instead runs synchronously,
 * because the protected client's authenticator calls it from inside an OkHttp request.
 */
package be.peldania.app.networking

import be.peldania.app.BuildConfig

import com.google.gson.JsonObject

import io.reactivex.Observable

import okhttp3.OkHttpClient

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Calls made without an access token: the version check, the logins and the token refresh.
 */
interface UnProtectedApiService {

    @GET("api/version")
    fun checkVersion(): Call<JsonObject>

    /**
     * Only the email asks for a login code; email with code logs in.
     */
    @FormUrlEncoded
    @POST("api/auth/login")
    fun requestLoginCode(@Field("email") email: String): Call<JsonObject>

    /**
     * Answered with an AccessToken, while requestLoginCode on the same path gets plain JSON.
     */
    @FormUrlEncoded
    @POST("api/auth/login")
    fun login(@Field("email") email: String, @Field("code") code: String): Call<AccessToken>

    @FormUrlEncoded
    @POST("api/auth/phone")
    fun checkIfPhoneExists(@Field("phone") phone: String): Call<JsonObject>

    @FormUrlEncoded
    @POST("api/auth/firebase")
    fun loginWithFirebase(@Field("token") token: String): Call<AccessToken>

    @FormUrlEncoded
    @POST("api/auth/ad")
    fun loginWithAD(@Field("code") code: String): Call<AccessToken>

    @FormUrlEncoded
    @POST("api/auth/refresh")
    fun refreshToken(@Field("refresh_token") refreshToken: String): Call<AccessToken>
}

object RestClientUnProtected : RestClient() {

    /**
     * Its client has no token interceptor and no authenticator, so a 401 here comes back as is.
     */
    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(BuildConfig.API_HOST)
        .client(OkHttpClient.Builder().addInterceptor(HeaderInterceptor()).build())
        .addConverterFactory(factory)
        .build()

    private val service = retrofit.create(UnProtectedApiService::class.java)

    fun checkVersion(): Observable<JsonObject> = service.checkVersion().asObservable()

    fun requestLoginCode(email: String): Observable<JsonObject> = service.requestLoginCode(email).asObservable()

    fun login(email: String, code: String): Observable<AccessToken> = service.login(email, code).asObservable()

    fun checkIfPhoneExists(phone: String): Observable<JsonObject> = service.checkIfPhoneExists(phone).asObservable()

    fun loginWithFirebase(token: String): Observable<AccessToken> = service.loginWithFirebase(token).asObservable()

    fun loginWithAD(token: String): Observable<AccessToken> = service.loginWithAD(token).asObservable()

    /**
     * Runs on the calling thread; null when the refresh token is refused or the call fails.
     */
    fun refreshToken(refreshToken: String): AccessToken? =
        try {
            // A non-2xx answer gives null through takeIf, and a network error gives null through
            // the catch; a 2xx answer with no body also yields null.
            service.refreshToken(refreshToken).execute().takeIf { it.isSuccessful }?.body()
        } catch (e: Exception) {
            null
        }
}
