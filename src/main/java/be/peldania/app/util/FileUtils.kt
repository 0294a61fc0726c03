package be.peldania.app.util

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

import be.peldania.app.data.model.TopicFile

import java.io.File

object FileUtils {

    /**
     * The part of the file's url (or else its name) after the last dot, e.g. "pdf"; "" when none.
     */
    fun getFileExtension(file: TopicFile): String {
        // A query and the directories are dropped first, so "files/route.pdf?v=2" gives "pdf" and
        // a dot in a folder name does not count. A null url falls back to the name.
        val name = (file.file ?: file.name).substringBefore('?').substringAfterLast('/')
        // Only the last suffix counts: "a.tar.gz" gives "gz", while "README" gives "".
        return if (name.contains('.')) name.substringAfterLast('.') else ""
    }

    /**
     * A file system path for a picked uri: a file uri's own path, or for a content uri a copy of
     * its content in the cache folder under the provider's display name; null when unreadable.
     */
    fun getPath(context: Context, uri: Uri): String? {
        // A file uri is used in place, without a copy.
        if (uri.scheme == "file") return uri.path
        return try {
            // The cursor is closed by use; the last path segment, then "attachment", stands in
            // when there is no display name.
            val name = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            } ?: uri.lastPathSegment ?: "attachment"
            // Only the name's last segment is kept, so the copy lands directly in cacheDir. A
            // later copy with the same name overwrites it.
            val target = File(context.cacheDir, File(name).name)
            context.contentResolver.openInputStream(uri)?.use { input ->
                target.outputStream().use { input.copyTo(it) }
            } ?: return null
            target.path
        } catch (e: Exception) {
            // Any failure, in the query or the copy, gives null.
            null
        }
    }
}
