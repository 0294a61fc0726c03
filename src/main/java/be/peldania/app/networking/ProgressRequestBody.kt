/*
 * A request body that uploads a file to OkHttp's sink in 2048-byte chunks and posts progress to
 * its listener on the main looper. writeTo posts each new whole percentage once. After the last
 * chunk it posts onFinish; if a read or write fails, it posts onError and rethrows. contentLength
 * is the file size, the same total that writeTo measures progress against.
 */
package be.peldania.app.networking

import android.os.Handler
import android.os.Looper

import java.io.File
import java.io.IOException

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * A file upload body that reports, on the main thread, the share of the file written so far.
 */
class ProgressRequestBody(
    private val file: File,
    private val contentType: String,
    private val listener: UploadCallbacks
) : RequestBody() {

    interface UploadCallbacks {
        fun onProgressUpdate(percentage: Int)
        fun onError()
        fun onFinish()
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    override fun contentType(): MediaType? = MediaType.parse(contentType)

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = file.length()
        var written = 0L
        // Starting at -1 makes the first chunk always post, even at 0 %.
        var reported = -1
        try {
            file.inputStream().use { input ->
                val buffer = ByteArray(BUFFER_SIZE)
                while (true) {
                    val read = input.read(buffer)
                    if (read == -1) break
                    sink.write(buffer, 0, read)
                    written += read
                    // Long math floors: after 2048 of 10000 bytes, 100*2048/10000 = 20. A zero
                    // total counts as 100, which avoids dividing by zero.
                    val percentage = if (total == 0L) 100 else (100 * written / total).toInt()
                    if (percentage != reported) {
                        reported = percentage
                        mainHandler.post { listener.onProgressUpdate(percentage) }
                    }
                }
            }
        } catch (e: IOException) {
            mainHandler.post { listener.onError() }
            // The exception is rethrown so OkHttp still sees the failure, and onFinish is never
            // posted after onError.
            throw e
        }
        mainHandler.post { listener.onFinish() }
    }

    companion object {
        private const val BUFFER_SIZE = 2048
    }
}
