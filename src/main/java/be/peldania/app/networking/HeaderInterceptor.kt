/*
 * Rewrites each request it intercepts to carry app, device and language headers, then hands the
 * rebuilt request on down the OkHttp chain.
 */
package be.peldania.app.networking

import android.content.res.Resources
import android.os.Build

import be.peldania.app.App
import be.peldania.app.BuildConfig
import be.peldania.app.R

import java.io.IOException
import java.util.Locale

import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain?): Response {
        val request = chain?.request()
        val systemLocale: Locale

        // API 24 and up reads the first entry of the system locale list; older versions fall back
        // to the single deprecated locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) systemLocale = Resources.getSystem().configuration.locales[0]
        else systemLocale = Resources.getSystem().configuration.locale

        // Only the language code is sent, e.g. a Belgian Dutch locale nl_BE yields nl.
        val locale = systemLocale.language

        val requestBuilder = request!!.newBuilder()
        // Format is app name/version name/version code (model; Android/SDK level).
        requestBuilder.addHeader("User-Agent", "${App.context.getString(R.string.app_name)}/${BuildConfig.VERSION_NAME}/${BuildConfig.VERSION_CODE} (" + Build.MODEL + "; Android/" + Build.VERSION.SDK_INT + ")")
        requestBuilder.addHeader("Accept-Language", locale)
        requestBuilder.addHeader("Accept", "application/json")
        requestBuilder.addHeader("App-Version", BuildConfig.VERSION_CODE.toString())
        requestBuilder.addHeader("App-id", "")

        requestBuilder.addHeader("x-app-platform", "android")
        requestBuilder.addHeader("x-app-id", "be.peldania.app")

        return chain!!.proceed(requestBuilder.build())
    }
}
