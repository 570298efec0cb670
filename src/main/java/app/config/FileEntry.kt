package app.config

import java.net.URL

/**
 * An HTML file the app config names (imprint, privacy ...): its id, URL and modification date;
 * [loader] fetches it into [content].
 */
class FileEntry(val id: String, val url: String, val modified: String) {
    @Volatile
    var content: String? = null
        private set

    val isLoaded: Boolean get() = content != null

    val loader = Loader()

    inner class Loader {
        /** Fetches the file; on failure the content stays unloaded. */
        fun load() {
            try {
                content = URL(url).readText()
            } catch (t: Throwable) {
            }
        }
    }
}
