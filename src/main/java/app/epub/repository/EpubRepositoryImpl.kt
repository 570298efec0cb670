package app.epub.repository

import android.content.Context
import app.epub.model.LocalItemRef
import app.epub.model.PagingInfo
import app.epub.repository.source.EpubRepository
import app.reader.PageMetrics
import app.reader.ReaderSettings
import com.obnomex.epub.data.local.EpubDatabase
import com.obnomex.epub.data.local.dao.NoteDao
import com.obnomex.epub.data.local.dao.ReadingPositionDao

/**
 * Opens the database and both DAOs only on first use, so constructing the repository does no
 * database work.
 */
class EpubRepositoryImpl(context: Context) : EpubRepository {

    /**
     * Kotlin lazy is synchronized by default, so concurrent first calls get the same instance.
     */
    private val databaseLazy: Lazy<EpubDatabase> = lazy { EpubDatabase.getInstance(context) }
    private val bookDaoLazy: Lazy<NoteDao> = lazy { getDatabase().noteDao() }
    private val imageDaoLazy: Lazy<ReadingPositionDao> = lazy { getDatabase().readingPositionDao() }

    private fun getDatabase(): EpubDatabase {
        return databaseLazy.value
    }

    private fun getBookDao(): NoteDao {
        return bookDaoLazy.value
    }

    override suspend fun savePageInfo(pi: PageMetrics): PageMetrics? {
        val dao = getBookDao()
        // The row id is the hash of the layout the pages were counted for (see pagingId)
        val lpi = PagingInfo(pagingId(pi))
        lpi.startX = pi.startX
        lpi.startY = pi.startY
        lpi.endX = pi.endX
        lpi.endY = pi.endY
        lpi.title = pi.title
        lpi.rows = pi.rows
        lpi.columns = pi.columns
        lpi.width = pi.width
        lpi.height = pi.height
        lpi.scale = pi.scale
        lpi.ratio = pi.ratio
        lpi.visible = pi.visible
        lpi.selected = pi.selected
        // Returns the row already stored under the derived id, not the copy built above.
        return dao.getById(lpi.id)
    }

    override suspend fun loadPageInfos(start: Int, end: Int): List<PageMetrics> {
        val dao = getBookDao()
        return dao.getRange(start, end)
    }

    override suspend fun updatePageInfo(pi: PageMetrics) {
        val dao = getBookDao()
        // The same id as savePageInfo derives, so a saved count is found again for its layout.
        val lpi = PagingInfo(pagingId(pi))
        lpi.startX = pi.startX
        lpi.startY = pi.startY
        lpi.endX = pi.endX
        lpi.endY = pi.endY
        lpi.title = pi.title
        lpi.rows = pi.rows
        lpi.columns = pi.columns
        lpi.width = pi.width
        lpi.height = pi.height
        lpi.scale = pi.scale
        lpi.ratio = pi.ratio
        lpi.visible = pi.visible
        lpi.selected = pi.selected
        if (pi is PagingInfo) {
            lpi.code = pi.code
            lpi.bookCode = pi.bookCode
            lpi.chapterIndex = pi.chapterIndex
            lpi.numberOfPagesInChapter = pi.numberOfPagesInChapter
            lpi.fontName = pi.fontName
            lpi.fontSize = pi.fontSize
            lpi.lineSpacing = pi.lineSpacing
            lpi.verticalGapRatio = pi.verticalGapRatio
            lpi.horizontalGapRatio = pi.horizontalGapRatio
            lpi.isPortrait = pi.isPortrait
            lpi.isDoublePagedForLandscape = pi.isDoublePagedForLandscape
        }
        // Stores the copy under the id derived from its layout.
        dao.insert(lpi)
    }

    override suspend fun loadImageRecord(chapterIndex: Int, pageIndex: Int): ReaderSettings? {
        val dao = imageDaoLazy.value
        // the table's names of the spine item fields back under the reader's names
        return dao.getPosition(chapterIndex, pageIndex)?.apply {
            idref = idRef ?: ""
            url = fullPath ?: ""
            mediaOverlayUrl = mediaOverlayPath
            loadState = scanState
        }
    }

    override suspend fun saveImageRecord(ir: ReaderSettings) {
        val dao = imageDaoLazy.value
        // One row per chapter of a book: a LocalItemRef brings its book, a plain item counts as book 0
        val book = (ir as? LocalItemRef)?.bookCode ?: 0
        val lir = LocalItemRef(book.toLong() * 100_000L + ir.chapterIndex)
        lir.bookCode = book
        lir.code = (ir as? LocalItemRef)?.code ?: 0
        lir.idRef = ir.idref
        lir.fullPath = ir.url
        lir.href = ir.href
        lir.linear = ir.linear
        lir.mediaOverlayPath = ir.mediaOverlayUrl
        lir.hasMediaOverlay = ir.hasMediaOverlay
        lir.scanState = ir.loadState
        lir.startIndex = ir.startIndex
        lir.endIndex = ir.endIndex
        lir.chapterIndex = ir.chapterIndex
        lir.title = ir.title
        lir.text = ir.text
        lir.author = ir.author
        lir.language = ir.language
        lir.voice = ir.voice
        lir.autoPlay = ir.autoPlay
        lir.cssPath = ir.cssPath
        lir.fontName = ir.fontName
        lir.fontSize = ir.fontSize
        lir.layout = ir.layout
        // Upsert means saving the same start/end pair again updates that row instead of adding
        // another.
        dao.upsert(lir)
    }

    /**
     * The key of a page count: the layout fields of [pi] (for a PagingInfo also its book, chapter,
     * font and page layout), not the count itself, so equal layouts give the same id.
     */
    private fun pagingId(pi: PageMetrics): Long {
        var id = 17L
        fun add(value: Long) { id = id * 1_000_003L + value }
        add(pi.startY.toLong())
        add(if (pi.endX < 0) 0L else pi.endX.toLong())
        add(pi.width.toLong())
        add(pi.height.toLong())
        if (pi is PagingInfo) {
            add(pi.bookCode.toLong())
            add(pi.chapterIndex.toLong())
            add((pi.fontName ?: "").hashCode().toLong())
            add(pi.fontSize.toLong())
            add(pi.lineSpacing.toLong())
            add(pi.verticalGapRatio.toRawBits())
            add(pi.horizontalGapRatio.toRawBits())
            add(if (pi.isPortrait) 1L else 0L)
            add(if (pi.isDoublePagedForLandscape) 1L else 0L)
        }
        return id
    }
}
