/*
 * Supplies the shared fixture of the archive's view-model tests: a Robolectric application and
 * host activity, servers on temporary data, and a graph that builds MagazinesViewModel and
 * BooksViewModel by hand from the running app. ArchiveServers.start must run before the app
 * exists, because it sets the system property that holds the content address the catalog comes
 * from. ArchiveTestGraph is then made inside a test; its init clears the stores, waits for the
 * catalog and registers a listener for issue directory events. download relies on that listener's
 * list of finished downloads, and awaitValue keeps a LiveData observed while it polls the value
 * with waitFor.
 */
package com.obnomex.app.main.archive

import android.os.Bundle
import androidx.lifecycle.LiveData
import com.obnomex.epub.data.local.EpubDatabase
import kotlinx.coroutines.runBlocking
import androidx.lifecycle.ViewModelProvider
import app.epub.reader.EpubReader
import app.epub.viewmodel.EpubViewModelFactory
import app.highlights.viewmodel.BookmarksViewModel
import app.highlights.viewmodel.HighlightsViewModel
import app.reader.PageInfo
import app.reader.PageInfo3
import com.obnomex.app.epubreader.DKEpubReaderActivity
import app.config.Issue
import app.epub.repository.CloudEpubBookmarksRepository
import app.epub.repository.LocalEpubHighlightsRepository
import com.obnomex.app.engine.policies.CoverImageLoader
import com.obnomex.app.engine.policies.IssueActionHandler
import com.obnomex.app.main.archive.books.BooksViewModel
import com.obnomex.app.main.archive.magazines.MagazinesViewModel
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.app.repository.AppContentRepository
import com.obnomex.app.repository.BookmarksRepository
import com.obnomex.app.repository.IssuesRepository
import com.obnomex.app.usecases.BookmarkUseCases
import com.obnomex.app.usecases.EpubUseCases
import com.obnomex.app.usecases.IssueUseCases
import com.obnomex.app.usecases.account.UsedSpaceCalculator
import com.obnomex.events.EventBus
import com.obnomex.events.EventListener
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.P4PBaseActivity
import com.obnomex.p4p.policies.bookmarks.cloud.CloudBookmarksPolicy
import com.obnomex.pdf.PdfReader
import com.obnomex.pdf.PdfReaderActivity
import delius.klasing.android.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import lib.reader.base.model.issues.CatalogTestApp
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import lib.reader.base.model.issues.IssueDirEvent
import org.junit.rules.TemporaryFolder
import stubs.BookmarksServer
import stubs.ContentServer
import java.io.File

/** The core with the catalog and the app's issue actions (IssueActionHandler). */
class ArchiveTestApp : CatalogTestApp() {
    /**
     * The handler wraps its own NavigationManager, separate from the one that issueUseCases gives
     * the click handler.
     */
    override fun createNavigator() = IssueActionHandler(NavigationManager())
}

/** An activity of the app in front (issue actions start the readers from it). */
class ArchiveTestActivity : P4PBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate, so anything the base class inflates or styles there already
        // uses this theme.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }
}

/**
 * The servers of the archive's tests on free ports (started before the app, which loads its
 * catalog at start): the content server on a copy of stubs/data with one more issue (1000, of
 * group 10, from 2023) and the bookmarks server.
 */
object ArchiveServers {
    /**
     * Used by hand rather than as a JUnit rule: it is created in start and deleted in stop.
     */
    private val folder = TemporaryFolder()
    private lateinit var content: ContentServer
    private lateinit var bookmarks: BookmarksServer

    fun start() {
        folder.create()
        val data = folder.newFolder("data")
        // The path is relative to the test's working directory.
        File("stubs/data").copyRecursively(data)
        // Issue 1000 borrows the files and cover of 1001. Only its JSON, with a publication date
        // in 2023, is new, which gives the year filter an older issue.
        val older = File(data, "catalog/10/1000").apply { mkdirs() }
        File(older, "issue.json").writeText(
            """{"id": 1000, "name": "2023/12", "title": "Cycling Monthly 12/2023", "type": "pdf", "free": true, "publicationDate": "2023-12-10", "version": 1}""")
        File(data, "catalog/10/1001/files").copyRecursively(File(older, "files"))
        File(data, "catalog/10/1001/cover.png").copyTo(File(older, "cover.png"))
        // Port 0 lets each server pick a free port, and baseUrl holds the chosen one.
        content = ContentServer.start(0, data.toPath())
        bookmarks = BookmarksServer.start(0, folder.newFolder("bookmarks").toPath())
        System.setProperty("PLATFORM_BASE_URL_PROD", content.baseUrl)
        System.setProperty(CloudBookmarksPolicy.URL_SETTING, bookmarks.baseUrl)
    }

    /** The ids of the bookmarks the bookmarks server keeps (of every user). */
    fun bookmarksOnServer(): Set<String> =
        File(folder.root, "bookmarks").walk().filter { it.isFile }.map { it.name.removeSuffix(".json") }.toSet()

    fun stop() {
        // Clears the properties first, then stops both servers, then deletes the folder with all
        // its data.
        System.clearProperty("PLATFORM_BASE_URL_PROD")
        System.clearProperty(CloudBookmarksPolicy.URL_SETTING)
        content.stop()
        bookmarks.stop()
        folder.delete()
    }
}

/**
 * The archive's view models wired as the app's DI (ViewModelComponentImpl, AppComponentImpl)
 * wires them, on the app started with its catalog.
 */
class ArchiveTestGraph {
    /**
     * Taken when the graph is made, so the graph must be built inside a test, after Robolectric
     * has created the application.
     */
    val app: App = App.get()
    /**
     * The SupervisorJob keeps one failing coroutine from cancelling the other repositories'
     * coroutines.
     */
    private val scope = CoroutineScope(SupervisorJob())
    /**
     * A cast: the tests run with ArchiveTestApp as the application.
     */
    val actions = app.issueActionPolicy as IssueActionHandler
    /**
     * One AutoOpen is shared by all the issue, bookmark and EPUB use cases built here.
     */
    private val autoOpen = IssueUseCases.AutoOpen(actions)
    private val issuesRepository: IssuesRepository
    private val bookmarksRepository: BookmarksRepository
    private val usedSpace: UsedSpaceCalculator
    /**
     * Filled by recorder with each successful issue directory event and read by download.
     */
    private val finished = ArrayList<IssueDirEvent>()
    private val recorder = object : EventListener {
        override fun uiEvent(eventName: String?, data: Any?): Boolean {
            (data as IssueDirEvent).takeIf { it.isSuccess }?.let { finished += it }
            return false
        }
    }

    /**
     * The stores are emptied first. The repositories are built only after viewState has pdfPlaces,
     * and the listener is registered last, so events sent before the graph existed are not
     * recorded.
     */
    init {
        CloudBookmarksPolicy.reset() // the store of this test's app
        runBlocking(Dispatchers.IO) { EpubDatabase.getInstance(app).clearAllTables() } // one database for all tests' apps
        waitFor("the catalog") { app.viewState?.pdfPlaces != null }
        // Built for its effect on the app; the builder's result is not kept.
        PdfReader.PdfReaderBuilder(app, PdfReaderActivity::class.java).build()
        issuesRepository = IssuesRepository(scope, Dispatchers.IO)
        bookmarksRepository = BookmarksRepository(CloudBookmarksPolicy.get(), scope, Dispatchers.IO)
        usedSpace = UsedSpaceCalculator(app.userIssuesPolicy, scope, Dispatchers.IO)
        EventBus.register("evIssueDirUpdate", recorder)
    }

    /**
     * Looked up in the loaded catalog; init has already waited for pdfPlaces.
     */
    fun issue(id: Int): Issue = app.viewState.pdfPlaces.findIssue(id)

    /**
     * Built anew on each call, and both of its StateDeterminers share issuesRepository.
     */
    private fun issueUseCases(): IssueUseCases {
        val loadCover = IssueUseCases.LoadCover(CoverImageLoader())
        val click = IssueUseCases.ClickHandler(actions, IssueUseCases.StateDeterminer(issuesRepository), NavigationManager(), autoOpen)
        return IssueUseCases(loadCover, IssueUseCases.StateDeterminer(issuesRepository), click,
            IssueUseCases.PreviewAction(actions, autoOpen), IssueUseCases.RemoveAction(app.userIssuesPolicy), autoOpen,
            IssueUseCases.SwimlaneIssues(AppContentRepository(), issuesRepository),
            IssueUseCases.IssueByIdFinder(issuesRepository), IssueUseCases.AccessibleIssues(issuesRepository))
    }

    /**
     * Each call makes a new view model on the graph's repositories and usedSpace.
     */
    fun magazines() = MagazinesViewModel(
        BookmarkUseCases(BookmarkUseCases.GetAllBookmarks(bookmarksRepository), BookmarkUseCases.LoadCover(CoverImageLoader()),
            BookmarkUseCases.BookmarkClickHandler(actions), BookmarkUseCases.BookmarkRemover(bookmarksRepository),
            BookmarkUseCases.BookmarkOpener(actions, autoOpen)),
        issueUseCases(), usedSpace)

    fun books(): BooksViewModel {
        // New EPUB repositories on each call; the highlights come from the same local repository
        // type that readBook writes to.
        val bookmarks = CloudEpubBookmarksRepository()
        val highlights = LocalEpubHighlightsRepository(app)
        val epub = EpubUseCases(EpubUseCases.GetBookmarks(bookmarks), EpubUseCases.GetHighlights(highlights),
            EpubUseCases.Remove(bookmarks, highlights), EpubUseCases.OpenIssueAction(actions, autoOpen), EpubUseCases.IssueAccess(actions))
        return BooksViewModel(epub, issueUseCases(), usedSpace)
    }

    /**
     * The EPUB reader (its view models, on [activity]) bookmarks a page of chapter 2 of book 3001
     * and highlights words of chapter 5 (at 0.55 of the book).
     */
    fun readBook(activity: ArchiveTestActivity) {
        // Configures the EPUB reader with DKEpubReaderActivity before its view models are made.
        EpubReader.EpubReaderBuilder(app).setActivityClass(DKEpubReaderActivity::class.java).build()
        val factory = EpubViewModelFactory(app, activity, bookmarksRepository = CloudEpubBookmarksRepository(),
            highlightsRepository = LocalEpubHighlightsRepository(app))
        // Scoped to the activity, so both view models come from one store through the same
        // factory.
        val reader = ViewModelProvider(activity, factory)
        // Each view model is given the document id separately.
        val bookmarks = reader[BookmarksViewModel::class.java].apply { save("kDocumentId", 3001L) }
        // An empty observer keeps the LiveData active, so its value gets computed.
        bookmarks.isBookmarked().observeForever { }
        bookmarks.postCurrentPage(PageInfo3().apply {
            bookCode = 3001; chapterIndex = 2; numberOfPagesInChapter = 10; pageIndex = 3
            pagePositionInChapter = 0.3; pagePositionInBook = 0.23
        })
        // It waits for false, not null: the page's state has been checked and the page is not yet
        // bookmarked, so the toggle below adds a bookmark instead of removing one.
        waitFor("the page") { bookmarks.isBookmarked().value == false }
        // The !! fails if toggleBookmark returns null.
        val saved = bookmarks.toggleBookmark(false)!!
        waitFor("the bookmark") { saved.isCompleted }
        val highlights = reader[HighlightsViewModel::class.java].apply { save("kDocumentId", 3001L) }
        val inserted = highlights.insertHighlight(PageInfo().apply {
            leftMargin = 3001; chapterIndex = 5; startIndex = 6; endOffset = 9; scaleX = 0.55; text = "a pass in the mist"
        })
        waitFor("the highlight") { inserted.isCompleted }
    }

    /** Downloads [ids] from the content server, one after the other. */
    fun download(vararg ids: Int) {
        // Downloads one issue at a time, each waiting for its own success event before the next
        // one starts.
        for (id in ids) {
            issue(id).downloadController.startDownload()
            // Matches by issue id, so an event from an earlier download does not end the wait.
            waitFor("the download of $id") { finished.any { it.issue.id == id } }
        }
    }

    companion object {
        /** The value of [data] once [condition] holds for it (observed meanwhile, as a screen would). */
        fun <T> LiveData<T>.awaitValue(what: String, condition: (T) -> Boolean = { true }): T {
            // An empty observer keeps the LiveData active so that transformed values are computed;
            // it is never removed.
            observeForever { }
            // A null value never meets the condition, so the wait ends only after a non-null value
            // has passed it.
            waitFor(what) { value?.let(condition) ?: false }
            return value!!
        }
    }
}
