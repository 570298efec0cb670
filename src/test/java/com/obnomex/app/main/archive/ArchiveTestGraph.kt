package com.obnomex.app.main.archive

import android.app.Application
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.obnomex.app.main.archive.books.ui.BooksFragment
import com.obnomex.app.main.archive.books.ui.BooksFragmentInjector
import com.obnomex.app.main.archive.magazines.ui.BookmarksListFragment
import com.obnomex.app.main.archive.magazines.ui.BookmarksListFragmentInjector
import com.obnomex.app.main.archive.magazines.ui.MagazinesFragment
import com.obnomex.app.main.archive.magazines.ui.MagazinesFragmentInjector
import com.obnomex.app.main.archive.magazines.ui.MagazinesListFragment
import com.obnomex.app.main.archive.magazines.ui.MagazinesListFragmentInjector
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import javax.inject.Provider
import androidx.lifecycle.LiveData
import androidx.startup.InitializationProvider
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.obnomex.epub.data.local.EpubDatabase
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import java.util.concurrent.Executors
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
import java.nio.file.Paths

/**
 * The core with the catalog and the app's issue actions (IssueActionHandler); as Hilt's
 * application component it answers the one question Hilt's fragments ask it (default flags).
 */
class ArchiveTestApp : CatalogTestApp(), GeneratedComponentManager<Any> {
    override fun createNavigator() = IssueActionHandler(NavigationManager())

    override fun generatedComponent(): Any = object : FragmentGetContextFix.FragmentGetContextFixEntryPoint, GeneratedComponent {
        override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()
    }
}

/**
 * An activity of the app in front (issue actions start the readers from it) that hosts the
 * archive's Hilt fragments as the app's activities do, while the app's own component graph is not
 * in the build: its components inject nothing (the archive's fragments have no injected fields) and
 * make the view models of [viewModels].
 */
class ArchiveTestActivity : P4PBaseActivity(), GeneratedComponentManager<Any> {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }

    override fun generatedComponent(): Any = FragmentComponents(application)

    companion object {
        /** The view models the fragments get, by class. */
        val viewModels = HashMap<Class<out ViewModel>, () -> ViewModel>()
    }

    private class FragmentComponents(private val app: Application) : FragmentComponentManager.FragmentComponentBuilderEntryPoint,
        FragmentComponentBuilder, FragmentComponent, GeneratedComponent, DefaultViewModelFactories.FragmentEntryPoint,
        MagazinesFragmentInjector, MagazinesListFragmentInjector, BookmarksListFragmentInjector, BooksFragmentInjector {
        override fun fragmentComponentBuilder() = this
        override fun fragment(fragment: Fragment) = this
        override fun build() = this
        override fun inject(fragment: MagazinesFragment) = Unit
        override fun inject(fragment: MagazinesListFragment) = Unit
        override fun inject(fragment: BookmarksListFragment) = Unit
        override fun inject(fragment: BooksFragment) = Unit
        override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
            DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
                app, viewModels.keys.map { it.name }.toSet(), ViewModelComponents())
    }

    private class ViewModelComponents : ViewModelComponentBuilder, ViewModelComponent, GeneratedComponent,
        HiltViewModelFactory.ViewModelFactoriesEntryPoint {
        override fun savedStateHandle(handle: SavedStateHandle) = this
        override fun build() = this
        override fun getHiltViewModelMap(): Map<String, Provider<ViewModel>> =
            viewModels.entries.associate { (type, make) -> type.name to Provider { make() } }
    }
}

/**
 * The servers of the archive's tests on free ports (started before the app, which loads its
 * catalog at start): the content server on a copy of stubs/data with one more issue (1000, of
 * group 10, from 2023) and the bookmarks server.
 */
object ArchiveServers {
    private val folder = TemporaryFolder()
    private lateinit var content: ContentServer
    private lateinit var bookmarks: BookmarksServer

    fun start() {
        folder.create()
        val data = folder.newFolder("data")
        File("stubs/data").copyRecursively(data)
        val older = File(data, "catalog/10/1000").apply { mkdirs() }
        File(older, "issue.json").writeText(
            """{"id": 1000, "name": "2023/12", "title": "Cycling Monthly 12/2023", "type": "pdf", "free": true, "publicationDate": "2023-12-10", "version": 1}""")
        File(data, "catalog/10/1001/files").copyRecursively(File(older, "files"))
        File(data, "catalog/10/1001/cover.png").copyTo(File(older, "cover.png"))
        content = ContentServer.start(0, data.toPath())
        bookmarks = BookmarksServer.start(0, folder.newFolder("bookmarks").toPath())
        System.setProperty("PLATFORM_BASE_URL_PROD", content.baseUrl)
        System.setProperty(CloudBookmarksPolicy.URL_SETTING, bookmarks.baseUrl)
    }

    /** The ids of the bookmarks the bookmarks server keeps (of every user). */
    fun bookmarksOnServer(): Set<String> =
        File(folder.root, "bookmarks").walk().filter { it.isFile }.map { it.name.removeSuffix(".json") }.toSet()

    fun stop() {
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
    val app: App = App.get()
    private val scope = CoroutineScope(SupervisorJob())
    val actions = app.issueActionPolicy as IssueActionHandler
    private val autoOpen = IssueUseCases.AutoOpen(actions)
    private val issuesRepository: IssuesRepository
    private val bookmarksRepository: BookmarksRepository
    private val usedSpace: UsedSpaceCalculator
    private val finished = ArrayList<IssueDirEvent>()
    private val recorder = object : EventListener {
        override fun uiEvent(eventName: String?, data: Any?): Boolean {
            (data as IssueDirEvent).takeIf { it.isSuccess }?.let { finished += it }
            return false
        }
    }

    init {
        CloudBookmarksPolicy.reset() // the store of this test's app
        runBlocking(Dispatchers.IO) { EpubDatabase.getInstance(app).clearAllTables() } // one database for all tests' apps
        startWorkManager()
        waitFor("the catalog") { app.viewState?.pdfPlaces != null }
        PdfReader.PdfReaderBuilder(app, PdfReaderActivity::class.java).build()
        issuesRepository = IssuesRepository(scope, Dispatchers.IO)
        bookmarksRepository = BookmarksRepository(CloudBookmarksPolicy.get(), scope, Dispatchers.IO)
        usedSpace = UsedSpaceCalculator(app.userIssuesPolicy, scope, Dispatchers.IO)
        EventBus.register("evIssueDirUpdate", recorder)
    }

    /**
     * WorkManager of this test's app (the clean-up work when an issue is removed): started the
     * first time as on a device, by androidx.startup's provider that the manifest declares;
     * afterwards a fresh one for each test's new app.
     */
    private fun startWorkManager() {
        if (WorkManagerImpl.getInstance() == null) {
            Robolectric.setupContentProvider(InitializationProvider::class.java)
        } else if (WorkManagerImpl.getInstance()!!.applicationContext !== app) {
            WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().build(),
                WorkManagerTaskExecutor(Executors.newSingleThreadExecutor())))
        }
    }

    fun issue(id: Int): Issue = app.viewState.pdfPlaces.findIssue(id)

    private fun issueUseCases(): IssueUseCases {
        val loadCover = IssueUseCases.LoadCover(CoverImageLoader())
        val click = IssueUseCases.ClickHandler(actions, IssueUseCases.StateDeterminer(issuesRepository), NavigationManager(), autoOpen)
        return IssueUseCases(loadCover, IssueUseCases.StateDeterminer(issuesRepository), click,
            IssueUseCases.PreviewAction(actions, autoOpen), IssueUseCases.RemoveAction(app.userIssuesPolicy), autoOpen,
            IssueUseCases.SwimlaneIssues(AppContentRepository(), issuesRepository),
            IssueUseCases.IssueByIdFinder(issuesRepository), IssueUseCases.AccessibleIssues(issuesRepository))
    }

    fun magazines() = MagazinesViewModel(
        BookmarkUseCases(BookmarkUseCases.GetAllBookmarks(bookmarksRepository), BookmarkUseCases.LoadCover(CoverImageLoader()),
            BookmarkUseCases.BookmarkClickHandler(actions), BookmarkUseCases.BookmarkRemover(bookmarksRepository),
            BookmarkUseCases.BookmarkOpener(actions, autoOpen)),
        issueUseCases(), usedSpace)

    fun books(): BooksViewModel {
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
        EpubReader.EpubReaderBuilder(app).setActivityClass(DKEpubReaderActivity::class.java).build()
        val factory = EpubViewModelFactory(app, activity, bookmarksRepository = CloudEpubBookmarksRepository(),
            highlightsRepository = LocalEpubHighlightsRepository(app))
        val reader = ViewModelProvider(activity, factory)
        val bookmarks = reader[BookmarksViewModel::class.java].apply { save("kDocumentId", 3001L) }
        bookmarks.isBookmarked().observeForever { }
        bookmarks.postCurrentPage(PageInfo3().apply {
            bookCode = 3001; chapterIndex = 2; numberOfPagesInChapter = 10; pageIndex = 3
            pagePositionInChapter = 0.3; pagePositionInBook = 0.23
        })
        waitFor("the page") { bookmarks.isBookmarked().value == false }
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
        for (id in ids) {
            issue(id).downloadController.startDownload()
            waitFor("the download of $id") { finished.any { it.issue.id == id } }
        }
    }

    companion object {
        /** The value of [data] once [condition] holds for it (observed meanwhile, as a screen would). */
        fun <T> LiveData<T>.awaitValue(what: String, condition: (T) -> Boolean = { true }): T {
            observeForever { }
            waitFor(what) { value?.let(condition) ?: false }
            return value!!
        }
    }
}
