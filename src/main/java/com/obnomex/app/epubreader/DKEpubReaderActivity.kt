/*
 * Hosts the EPUB reader: Hilt injects the bookmark and highlight sources, which feed a lazily
 * built EpubViewModelFactory handed out through getReaderHelper, and each stop of the screen
 * starts a cloud bookmark sync.
 */
package com.obnomex.app.epubreader

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import app.epub.repository.source.AnnotationSource
import app.epub.repository.source.EpubBookSource
import app.epub.viewmodel.EpubViewModelFactory
import com.obnomex.p4p.policies.bookmarks.cloud.CloudBookmarksSync
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class DKEpubReaderActivity : Hilt_DKEpubReaderActivity() {

    @Inject
    lateinit var bookmarksRepository: EpubBookSource

    @Inject
    lateinit var highlightsRepository: AnnotationSource

    private val context: Context = this
    override val lifecycleOwner: LifecycleOwner = this
    /**
     * Built lazily because the injected lateinit fields and application are not set at
     * construction time, so reading them in a plain property initializer would throw.
     */
    private val delegateLazy = lazy {
        EpubViewModelFactory(
            application,
            this,
            bookmarksRepository = bookmarksRepository,
            highlightsRepository = highlightsRepository
        )
    }

    override fun getReaderHelper(): EpubViewModelFactory {
        return delegateLazy.value
    }

    override val readerContext: Context
        get() {
            return context
        }

    override fun onStop() {
        super.onStop()
        // Runs after every onStop, so a sync is started each time the reader leaves view.
        CloudBookmarksSync.get().synchronize()
    }
}
