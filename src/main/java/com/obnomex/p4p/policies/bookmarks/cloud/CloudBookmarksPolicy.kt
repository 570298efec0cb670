package com.obnomex.p4p.policies.bookmarks.cloud

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.obnomex.events.EventBus
import com.obnomex.p4p.core.App
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Properties
import java.util.UUID
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** The same store under the names the callers use. */
typealias CloudBookmarkManager = CloudBookmarksPolicy
typealias CloudBookmarksManager = CloudBookmarksPolicy
typealias CloudBookmarksSync = CloudBookmarksPolicy

/**
 * The user's cloud bookmarks: kept on the device (folder "cloudBookmarks": an index and one content
 * file per bookmark) and synchronized with the bookmarks server named by the setting
 * CLOUD_BOOKMARKS_URL (stubs/src/stubs/BookmarksServer.java here). Local changes are pushed at once
 * in the background; [synchronize] also pulls what other devices stored. Every change is announced
 * with the event "evCloudBookmarksUpdated".
 */
class CloudBookmarksPolicy private constructor(private val context: Context) {
    private val folder = File(context.filesDir, "cloudBookmarks").apply { mkdirs() }
    private val indexFile = File(folder, "index.json")
    private val gson = Gson()
    private val bookmarks: MutableList<Bookmark> = readIndex()
    private val executor = Executors.newSingleThreadExecutor { Thread(it, "CloudBookmarksSync") }

    /** The bookmarks of the store; with [includeDeleted] also those removed but not yet synchronized. */
    @Synchronized
    fun getAllBookmarks(includeDeleted: Boolean): List<Bookmark> =
        bookmarks.filter { includeDeleted || !it.deleted }

    /** An EPUB bookmark (type [Bookmark.TYPE_EPUB]) whose content is [content], not stored yet. */
    fun createBookmark(content: String, documentId: Int, issueId: Int): Bookmark? =
        createBookmark(Bookmark.TYPE_EPUB, content, documentId, issueId)

    /** A bookmark of any [type] whose content is [content], not stored yet (see [addBookmark]). */
    fun createBookmark(type: Int, content: String, documentId: Int, issueId: Int): Bookmark? {
        val bookmark = Bookmark().apply {
            id = UUID.randomUUID().toString()
            this.type = type
            this.documentId = documentId
            this.issueId = issueId
            date = System.currentTimeMillis()
        }
        return try {
            contentFileOf(bookmark.id).writeText(content)
            bookmark.filePath = contentFileOf(bookmark.id).absolutePath
            bookmark
        } catch (e: IOException) {
            Log.w(TAG, "bookmark content not written", e)
            null
        }
    }

    /** Stores [bookmark] (new or changed) and pushes it to the server. */
    fun addBookmark(bookmark: Bookmark) {
        synchronized(this) {
            bookmarks.removeAll { it.id == bookmark.id }
            bookmark.revision++
            bookmark.dirty = true
            bookmark.deleted = false
            bookmarks.add(bookmark)
            writeIndex()
        }
        changed()
        synchronize()
    }

    /** Removes [bookmark] here and, with the next synchronization, on the server. */
    fun removeBookmark(bookmark: Bookmark) {
        synchronized(this) {
            val stored = bookmarks.firstOrNull { it.id == bookmark.id } ?: return
            stored.deleted = true
            stored.dirty = true
            stored.revision++
            bookmark.deleted = true
            contentFileOf(stored.id).delete()
            thumbnailFileOf(stored.id).delete()
            writeIndex()
        }
        changed()
        synchronize()
    }

    /**
     * Pushes local changes to the server and takes over what the server holds (new bookmarks of
     * other devices, newer revisions, removals). Runs in the background; the future tells whether
     * the server was reached.
     */
    fun synchronize(): Future<Boolean> = executor.submit(Callable { synchronizeNow() })

    /** The file of a bookmark's content. */
    fun contentFileOf(id: String): File = File(folder, "$id.json")

    /** The picture of a bookmarked page (a PDF page thumbnail), kept on this device only. */
    fun thumbnailFileOf(id: String): File = File(folder, "$id.jpg")

    private fun synchronizeNow(): Boolean {
        val base = serverUrl()
        if (base.isEmpty()) return false
        return try {
            val userUrl = "$base/bookmarks/" + URLEncoder.encode(userId(), "UTF-8")
            val pending = synchronized(this) { bookmarks.filter { it.dirty }.map { it to toWire(it) } }
            for ((bookmark, wire) in pending) {
                val url = userUrl + "/" + URLEncoder.encode(bookmark.id, "UTF-8")
                if (bookmark.deleted) request("DELETE", url, null) else request("PUT", url, wire.toString())
                synchronized(this) {
                    if (bookmark.revision == wire.get("revision").asLong) {
                        bookmark.dirty = false
                        if (bookmark.deleted) bookmarks.remove(bookmark)
                        writeIndex()
                    }
                }
            }
            val remote = JsonParser.parseString(request("GET", userUrl, null)).asJsonArray.map { it.asJsonObject }
            if (merge(remote)) changed()
            true
        } catch (e: Exception) {
            Log.w(TAG, "bookmarks not synchronized: ${e.message}")
            false
        }
    }

    /** Takes over the server's records; true when anything here changed. */
    @Synchronized
    private fun merge(remote: List<JsonObject>): Boolean {
        var changed = false
        val remoteIds = HashSet<String>()
        for (wire in remote) {
            val incoming = gson.fromJson(wire, Bookmark::class.java)
            remoteIds.add(incoming.id)
            val local = bookmarks.firstOrNull { it.id == incoming.id }
            if (local != null && (local.dirty || local.revision >= incoming.revision)) continue
            contentFileOf(incoming.id).writeText(if (wire.has("content")) wire.get("content").asString else "")
            incoming.filePath = contentFileOf(incoming.id).absolutePath
            incoming.dirty = false
            incoming.deleted = false
            if (local != null) bookmarks.remove(local)
            bookmarks.add(incoming)
            changed = true
        }
        // synchronized before and gone from the server: removed on another device
        val gone = bookmarks.filter { !it.dirty && it.id !in remoteIds }
        for (bookmark in gone) {
            bookmarks.remove(bookmark)
            contentFileOf(bookmark.id).delete()
            thumbnailFileOf(bookmark.id).delete()
            changed = true
        }
        if (changed) writeIndex()
        return changed
    }

    private fun toWire(bookmark: Bookmark): JsonObject = gson.toJsonTree(bookmark).asJsonObject.apply {
        remove("dirty")
        remove("deleted")
        remove("filePath")
        val content = bookmark.contentFile
        addProperty("content", if (content != null && content.exists()) content.readText() else "")
    }

    private fun request(method: String, url: String, body: String?): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val code = connection.responseCode
            if (code !in 200..299) throw IOException("$method $url: HTTP $code")
            return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            connection.disconnect()
        }
    }

    private fun readIndex(): MutableList<Bookmark> = try {
        if (indexFile.exists()) gson.fromJson(indexFile.readText(), Array<Bookmark>::class.java).toMutableList()
        else ArrayList()
    } catch (e: Exception) {
        Log.w(TAG, "unreadable bookmarks index, starting empty", e)
        ArrayList()
    }

    private fun writeIndex() {
        val temp = File(folder, "index.json.tmp")
        temp.writeText(gson.toJson(bookmarks))
        if (!temp.renameTo(indexFile)) throw IOException("bookmarks index not written")
    }

    private fun changed() = EventBus.post("evCloudBookmarksUpdated", null)

    /** The bookmarks server (a system property of the same name wins over the settings file). */
    private fun serverUrl(): String {
        System.getProperty(URL_SETTING)?.let { return it.trimEnd('/') }
        val settings = Properties()
        return try {
            context.assets.open("app_settings.properties").use { settings.load(it) }
            settings.getProperty(URL_SETTING, "").trimEnd('/')
        } catch (e: IOException) {
            ""
        }
    }

    /** The signed-in user's app id, else an id of this installation. */
    private fun userId(): String {
        App.get()?.userIdPolicy?.userId?.appId?.let { return it }
        val prefs = context.getSharedPreferences("cloudBookmarks", Context.MODE_PRIVATE)
        return prefs.getString("installationId", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("installationId", it).apply() }
    }

    companion object {
        private const val TAG = "CloudBookmarks"
        const val URL_SETTING = "CLOUD_BOOKMARKS_URL"

        @Volatile
        private var instance: CloudBookmarksPolicy? = null

        /** The store of the app. */
        @JvmStatic
        fun get(): CloudBookmarksPolicy = instance ?: init(App.get())

        /** The store as the factory of new bookmarks. */
        @JvmStatic
        fun getFactory(): CloudBookmarksPolicy = get()

        /** Forgets the open store, so the next [get] or [init] opens it again (tests). */
        @JvmStatic
        @Synchronized
        fun reset() {
            instance = null
        }

        /** Opens the store of [context]'s app (done by [get] on first use). */
        @JvmStatic
        @Synchronized
        fun init(context: Context): CloudBookmarksPolicy =
            instance ?: CloudBookmarksPolicy(context.applicationContext).also { instance = it }
    }
}
