/*
 * Provides a base reader activity that reads the book's file path, document id and start position
 * from its launching intent, and loads layout settings from resources, each lazily on first
 * access. onCreate calls the overridable setupContent hook right after the platform setup. After
 * that, it initialises the EPUB runtime only if no engine exists yet. Subclasses also get keyboard
 * helpers and an orientation check.
 */
package com.obnomex.epub.ui.reader

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.obnomex.p4p.core.P4PBaseActivity
import lib.kit.epub.EpubRuntime
import app.epub.model.EpubSettings

public open class EpubReaderBaseActivity() : P4PBaseActivity() {

    /**
     * Built on the first read of layoutConfig and reused afterwards, so a later configuration
     * change in the same instance does not refresh it.
     */
    private val configLazy: Lazy<EpubSettings> = lazy { EpubSettings.fromResources(resources)  }

    private val epubFilePathLazy: Lazy<String?> = lazy { intent.getStringExtra("extraEpubFilePath")  }

    /**
     * Missing extras fall back to 0 for the document id and -1.0 for the start position. The file
     * path is null when absent.
     */
    private val documentIdLazy: Lazy<Int> = lazy { intent.getIntExtra("extraEpubDocumentId", 0) }

    private val startPositionLazy: Lazy<Double> = lazy { intent.getDoubleExtra("extraEpubStartPosition", -1.0) }

    protected val documentId: Int get() = documentIdLazy.value

    protected val startPosition: Double get() = startPositionLazy.value

    protected val epubFilePath: String? get() = epubFilePathLazy.value

    protected open fun setupContent() {

    }
    protected val layoutConfig: EpubSettings get() = configLazy.value


    public fun hideKeyboard(view: View) {
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    public fun isPortrait(): Boolean {
        return resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupContent()

        // setupContent has already run at this point, so on a first start the runtime engine can
        // still be null inside that hook.
        if (EpubRuntime.engine == null)
            EpubRuntime.init()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // another book opened while this reader is on top (launch mode singleTop) takes its place;
        // a notification's tap (no file) brings back this reader as it is
        if (intent.getStringExtra("extraEpubFilePath") != null) {
            finish()
            startActivity(intent)
        }
    }

    public fun showKeyboard(view: View) {
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

}
