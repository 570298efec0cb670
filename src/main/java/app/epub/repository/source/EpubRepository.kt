/*
 * Suspending contract to save, update and range-load PageMetrics, and to save or load a
 * ReaderSettings record by chapter and page.
 */
package app.epub.repository.source

import app.reader.PageMetrics
import app.reader.ReaderSettings

interface EpubRepository {
    suspend fun savePageInfo(pi: PageMetrics): PageMetrics?
    suspend fun loadPageInfos(start: Int, end: Int): List<PageMetrics>
    suspend fun updatePageInfo(pi: PageMetrics)
    suspend fun loadImageRecord(chapterIndex: Int, pageIndex: Int): ReaderSettings?
    suspend fun saveImageRecord(ir: ReaderSettings)
}
