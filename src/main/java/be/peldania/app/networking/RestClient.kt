/*
 * Shared helpers for the networking layer: a Gson setup that skips fields declared on RealmObject
 * (also wrapped as a Retrofit converter factory), multipart parts built from files or streams with
 * a MIME type guessed from the name, and a client description string built from app and device
 * data. parseError turns a failed Retrofit response into an ApiError, using string resources for
 * 404 and 500 and flattening validation messages for 422 with jsonToMap. resizeFile shrinks an
 * image to 720 on its longer side before upload. versionHeader reads App.context when the class is
 * first loaded, so App.context must be set before then.
 */
package be.peldania.app.networking

import android.content.ContentResolver
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.webkit.MimeTypeMap

import be.peldania.app.App
import be.peldania.app.BuildConfig
import be.peldania.app.R

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.orhanobut.logger.Logger

import id.zelory.compressor.Compressor

import io.realm.RealmObject

import java.io.BufferedInputStream
import java.io.File
import java.io.IOException

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONException

import retrofit2.converter.gson.GsonConverterFactory

open class RestClient {

    companion object {

        fun getGson(): Gson {

            val gsonBuilder = GsonBuilder()
            // Realm's base class fields are not part of the payload
            gsonBuilder.setExclusionStrategies(object : ExclusionStrategy {

                override fun shouldSkipClass(clazz: Class<*>): Boolean {
                    return false
                }

                override fun shouldSkipField(f: FieldAttributes): Boolean {
                    // Only fields declared by RealmObject itself are dropped; fields declared in
                    // its subclasses are still serialised.
                    return f.declaringClass == RealmObject::class.java
                }
            })
            // Lenient parsing also accepts malformed JSON, such as unquoted names.
            return gsonBuilder.setLenient().create()
        }

        /**
         * Each read builds a new Gson and a new factory.
         */
        val factory: GsonConverterFactory
            get() = GsonConverterFactory.create(getGson())

        fun getBodyForFile(key: String, file: File): MultipartBody.Part {

            // getMimeType never returns null, so the part always carries a media type,
            // "text/plain" at worst.
            val requestFile = RequestBody.create(MediaType.parse(getMimeType(file)), file)
            return MultipartBody.Part.createFormData(key, file.name, requestFile)
        }

        fun getBodyForFile(key: String, file: File, uploadCallbacks: ProgressRequestBody.UploadCallbacks): MultipartBody.Part {

            // Builds the same part as above, but the body is a ProgressRequestBody that receives
            // the upload callbacks.
            val requestFile = ProgressRequestBody(file, getMimeType(file), uploadCallbacks)
            return MultipartBody.Part.createFormData(key, file.name, requestFile)
        }

        /**
         * Reads the whole stream into memory. The path is sent as the file name, and an unknown
         * extension gives a null media type.
         */
        fun getBodyForByteStream(key : String, path: String, buf: BufferedInputStream): MultipartBody.Part {
            return MultipartBody.Part.createFormData(key, path,
                    RequestBody.create(MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path))?.let { MediaType.parse(it) }, buf.readBytes()))
        }

        fun getMimeType(file: File): String {
            var type: String? = null
            val uri = Uri.fromFile(file)
            if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
                val cr = App.context.contentResolver
                type = cr.getType(uri)
            } else {
                val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
                // Lowercased, so "PHOTO.JPG" resolves like "photo.jpg"; with no known extension
                // the result is null and falls back to "text/plain".
                type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase())
            }
            return type ?: "text/plain"
        }

        /**
         * Produces "<app name> <version> (<manufacturer> <product>; Android/<release>)".
         */
        val versionHeader: String = App.context.getString(R.string.app_name) + " " + BuildConfig.VERSION_NAME + " (" + Build.MANUFACTURER + " " + Build.PRODUCT + "; Android/" + Build.VERSION.RELEASE + ")"

        /**
         * Returns the length of the prior-response chain plus one: null gives 1, and a response
         * with no prior response gives 2.
         */
        fun responseCount(response: Response?): Int {
            var result = 1
            var response: Response? = response
            while (response != null) {
                response = response.priorResponse()
                result++
            }
            return result
        }

        fun parseError(response: retrofit2.Response<*>): ApiError {
            var serverResult = ApiError()
            if(response.code()==404) {
                serverResult.message = App.context.resources.getString(R.string.network_error)
            } else if (response.code()==500){
                serverResult.message = App.context.resources.getString(R.string.internal_server_error)
            } else if (response.code()==422) {
                try {
                    // A 422 body is parsed into a generic map with the converter of
                    // RestClientUnProtected.retrofit.
                    val converter = RestClientUnProtected.retrofit.responseBodyConverter<HashMap<String, Any>>(HashMap::class.java, arrayOfNulls<Annotation>(0))
                    // Throws if there is no error body; the catch below then returns an ApiError
                    // with no message set.
                    val error = converter.convert(response.errorBody()!!)!!
                    if (error.containsKey("errors")) {
                        // The parsed map prints as "{field=[msg], ...}". For example "{email=[is
                        // required]}" gives the key "{email" and the value "[is required]}", and
                        // the message becomes "is required".
                        val errors = jsonToMap(error.get("errors").toString())
                        var message = ""
                        for (key in errors.keys) {
                            message += errors.get(key)
                        }
                        serverResult.message = message.replace("[", "").replace("]", "").replace("}","")
                    } else {
                        var message = ""
                        // Each pass replaces message, so the result comes from the last key in the
                        // map's iteration order.
                        for (key in error.keys) {
                            message = error.get(key).toString()
                            // When the message contains either of these words, the field name is
                            // appended so the user can see which field it refers to.
                            if(message.contains("verplicht") || message.contains("required")){
                                message = message + " " + key
                            }
                        }
                        serverResult.message = message.replace("}","")
                    }
                } catch (e: Exception) {
                    Logger.d("foutje")
                    e.printStackTrace()
                }
            } else {
                try {
                    // Any other status is read straight into an ApiError. A parse failure gives an
                    // empty ApiError.
                    val converter = RestClientUnProtected.retrofit.responseBodyConverter<Any>(ApiError::class.java, arrayOfNulls<Annotation>(0))

                    val error = converter.convert(response.errorBody()!!)
                    serverResult = error as ApiError
                } catch (e: Exception) {
                    serverResult = ApiError()
                }
            }

            return serverResult
        }

        // Splits a "key=value,key=value" text into a map
        @Throws(JSONException::class)
        fun jsonToMap(t: String): HashMap<String, String> {
            var map = HashMap<String, String>()
            // Splits only on a comma that starts the next "key=", so a value that itself contains
            // commas (several messages, or a comma in one) stays whole, and splits each pair at its
            // first "=", e.g. "a=1,b=2" gives {a=1, b=2}. A later duplicate key overwrites the
            // earlier one.
            var jsonElement: Array<String> = t.split(",(?=[^,=\\[\\]]+=)".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in jsonElement.indices) {
                val element = jsonElement[i].split("=".toRegex(), 2).dropLastWhile { it.isEmpty() }.toTypedArray()
                map.put(element[0], element[1])
            }
            return map
        }

        @Throws(IOException::class)
        fun resizeFile(file: File): File {
            val options = BitmapFactory.Options()
            // Decodes only the bounds, which fills outWidth and outHeight without loading any
            // pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.path, options)
            val originalFileSize = file.length()
            var outHeight = options.outHeight
            var outWidth = options.outWidth
            val HEIGHT = 720.0
            val WIDTH = 720.0

            // A 3000x4000 portrait image becomes 540x720. A landscape or square image is scaled by
            // its width instead, so 4000x3000 becomes 720x540.
            if (options.outHeight > options.outWidth) {
                outWidth = (outWidth / (outHeight / HEIGHT)).toInt()
                outHeight =  HEIGHT.toInt()
            } else {
                outHeight = (outHeight / (outWidth / WIDTH)).toInt()
                outWidth =  WIDTH.toInt()
            }

            // The computed size is passed as the maximum width and height, and the image is
            // recompressed at quality 80.
            var newFile  = Compressor(App.context).setMaxHeight(outHeight).setMaxWidth(outWidth).setQuality(80).compressToFile(file)
            // Logs both sizes in megabytes.
            Logger.d("file size "+ ((originalFileSize.toDouble()/(1024))/(1024)) +" compressed file "+((newFile.length().toDouble()/(1024))/(1024)))
            return  newFile
        }

    }
}
