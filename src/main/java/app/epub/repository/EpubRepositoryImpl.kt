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

    override suspend fun savePageInfo(pi: PageMetrics): PageMetrics {
        val dao = getBookDao()
        // The row id is the digits of startY followed by those of endX (negative endX counts as 0)
        val lpi = PagingInfo(("" + pi.startY + if (pi.endX < 0) (0) else pi.endX).toLong())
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
        // Example: startY 12, endX -5 gives "120", id 120; startY 12, endX 345 gives id 12345.
        // Twenty digits exceed Long and toLong throws NumberFormatException.
        val lpi = PagingInfo(("" + pi.startY + if (pi.endX < 0) (0) else pi.endX).toLong())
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
        // Stores the copy under the id derived from startY and endX.
        dao.insert(lpi)
    }

    override suspend fun loadImageRecord(chapterIndex: Int, pageIndex: Int): ReaderSettings {
        val dao = imageDaoLazy.value
        return dao.getPosition(chapterIndex, pageIndex)
    }

    override suspend fun saveImageRecord(ir: ReaderSettings) {
        val dao = imageDaoLazy.value
        // The row id is the digits of startIndex followed by those of endIndex
        val lir = LocalItemRef(("" + ir.startIndex + ir.endIndex).toLong())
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
}
