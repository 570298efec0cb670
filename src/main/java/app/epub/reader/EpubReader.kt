/*
 * Starts the EPUB reader activity in two stages. EpubReaderBuilder checks that the chosen activity
 * is declared in the manifest and runs in the app's own process, and build() publishes the reader
 * as the shared instance. ReaderLauncher later aims an Intent at that instance's activity class,
 * adds document id, file path and start position extras, and starts it.
 */
package app.epub.reader

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import app.ui.support.IssueEventHandler
import com.obnomex.epub.ui.reader.EpubReaderActivity
import java.io.File

class EpubReader(val appContext: Context, val activityClass: Class<out EpubReaderActivity>) {

    private val controller by lazy { IssueEventHandler(appContext) }

    /**
     * Constructing a reader initializes the handler at once, so each setActivityClass call does
     * this again.
     */
    init {
        controller.initialize()
    }

    companion object {
        var instance: EpubReader? = null
    }

    class EpubReaderBuilder(context: Context) {
        private var reader: EpubReader? = null

        private val appContext = context.applicationContext

        fun setActivityClass(activityClass: Class<out EpubReaderActivity>): EpubReaderBuilder {
            try {
                val pkgName = appContext.packageName
                val componentName = ComponentName(appContext, activityClass)
                val info = appContext.packageManager.getActivityInfo(componentName, PackageManager.GET_META_DATA)
                // An activity declared to run in a separate process is rejected as well; both this
                // and a missing declaration end as the same IllegalArgumentException.
                if (info.processName != pkgName) throw IllegalArgumentException()
            } catch (ignore: Throwable) {
                throw IllegalArgumentException("Activity not properly defined in Manifest!")
            }
            reader = EpubReader(appContext, activityClass)
            return this
        }

        fun build() {
            if (reader != null) {
                EpubReader.instance = reader
            } else {
                throw IllegalArgumentException("You didn't set reader activity class!")
            }
        }
    }

    class ReaderLauncher(private val context: Context) {
        /**
         * Throws NullPointerException unless build() has run; the target activity class is fixed
         * when the launcher is made.
         */
        private val intent = Intent(context, instance!!.activityClass)

        fun putDocumentId(documentID: Int): ReaderLauncher {
            intent.putExtra("extraEpubDocumentId", documentID)
            return this
        }

        fun setEpubFile(epubFile: File): ReaderLauncher {
            // Files whose extension is not exactly lower-case epub are skipped silently, keeping
            // any path set earlier.
            if (epubFile.extension == "epub") {
                intent.putExtra("extraEpubFilePath", epubFile.path)
            }
            return this
        }

        fun setStartPosition(startPosition: Double): ReaderLauncher {
            intent.putExtra("extraEpubStartPosition", startPosition)
            return this
        }

        fun startReader(): Boolean {
            var isFileExists = false
            try {
                val epubFilePath = intent.extras?.getString("extraEpubFilePath")
                if (!epubFilePath.isNullOrEmpty()) {
                }
                // Returns true once startActivity returns without throwing; any failure, such as
                // no matching activity, gives false.
                context.startActivity(intent)
                isFileExists = true
            } catch (e: Throwable) {

            }
            return isFileExists
        }
    }
}
