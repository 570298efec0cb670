/*
 * Drives the kiosk lanes and the magazine overview grid over a served test catalog under
 * Robolectric, with KioskTestApp supplying issue actions, cover loading and the EPUB reader.
 * kiosk() waits for the catalog and then builds a plain P4PBaseActivity, a KioskViewModel with
 * hand-built IssueUseCases and a SwimLaneAdapter. settle() then pumps the main looper so the lanes
 * and tiles get laid out, and overview() does the same for group 10 on top of kiosk(). Tests click
 * tile views and read back view visibility, started activities or the last NavigationManager
 * event. The catalog server runs for the whole class, and one test stops it and starts it again.
 */
package com.obnomex.app.main.kiosk

import android.content.res.Configuration
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.SavedStateHandle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.obnomex.app.base.BaseIssueViewHolder
import app.epub.reader.EpubReader
import com.obnomex.app.engine.policies.CoverImageLoader
import com.obnomex.app.epubreader.DKEpubReaderActivity
import com.obnomex.app.engine.policies.IssueActionHandler
import com.obnomex.app.main.kiosk.adapter.SwimLaneAdapter
import com.obnomex.app.main.kiosk.model.SwimLaneType
import com.obnomex.app.main.magazineoverview.MagazineOverviewViewModel
import com.obnomex.app.main.magazineoverview.adapter.IssueAdapter
import com.obnomex.app.navigation.NavigateToDestinationEvent
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.app.repository.AppContentRepository
import com.obnomex.app.repository.IssuesRepository
import com.obnomex.app.usecases.GroupUseCases
import com.obnomex.app.usecases.IssueUseCases
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.P4PBaseActivity
import com.obnomex.pdf.PdfReader
import com.obnomex.pdf.PdfReaderActivity
import com.obnomex.util.FileSizeFormatter
import delius.klasing.android.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import lib.reader.base.model.issues.CatalogTestApp
import lib.reader.base.model.issues.CatalogTestApp.Companion.waitFor
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** The app with its issue actions (IssueActionHandler) and cover loader, over the test catalog app. */
class KioskTestApp : CatalogTestApp() {
    /**
     * The handler wraps the companion's navigator, so navigation events from issue taps land in
     * the same NavigationManager that lastNavigation() reads.
     */
    override fun createNavigator() = IssueActionHandler(navigator)
    override fun createStorage() = CoverImageLoader()

    override fun onCreate() {
        super.onCreate()
        // the EPUB reader, registered as the app's AppInitPolicy registers it
        EpubReader.EpubReaderBuilder(this).setActivityClass(DKEpubReaderActivity::class.java).build()
    }

    companion object {
        /**
         * Kept in the companion so the app, every view model the tests build and lastNavigation()
         * share one instance.
         */
        val navigator = NavigationManager()
    }
}

/**
 * The kiosk and the magazine overview on the served catalog: lanes, covers, taps (download, reader,
 * paywall, group overview), tile states, removal in edit mode and a download without server. The
 * view models get their use cases as ViewModelComponentImpl builds them; the lanes and the overview
 * grid are the screens' adapters in a plain activity.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = KioskTestApp::class, qualifiers = "w360dp-h2000dp-mdpi")
class KioskTest {
    private lateinit var activity: P4PBaseActivity

    private fun issueUseCases(): IssueUseCases {
        // These casts assume the policies KioskTestApp creates, and a ClassCastException stops the
        // test if another application class is configured.
        val handler = App.get().issueActionPolicy as IssueActionHandler
        val repository = repository
        val autoOpen = IssueUseCases.AutoOpen(handler)
        val state = IssueUseCases.StateDeterminer(repository)
        // ClickHandler gets its own StateDeterminer instead of the one built above, but both read
        // the same repository.
        return IssueUseCases(IssueUseCases.LoadCover(App.get().imagesPolicy as CoverImageLoader), state,
            IssueUseCases.ClickHandler(handler, IssueUseCases.StateDeterminer(repository), KioskTestApp.navigator, autoOpen),
            IssueUseCases.PreviewAction(handler, autoOpen), IssueUseCases.RemoveAction(App.get().userIssuesPolicy), autoOpen,
            IssueUseCases.SwimlaneIssues(AppContentRepository(), repository), IssueUseCases.IssueByIdFinder(repository),
            IssueUseCases.AccessibleIssues(repository))
    }

    /**
     * One repository per test instance, created on first use and shared by issueUseCases() and the
     * overview's GroupUseCases, so the kiosk and the overview read the same issue state. Work it
     * posts to Dispatchers.Main runs only when the main looper is idled, as settle() does.
     */
    private val repository by lazy { IssuesRepository(CoroutineScope(SupervisorJob() + Dispatchers.Main), Dispatchers.IO) }

    private fun settle() {
        // Thirty rounds of idling the main looper, each followed by a 10 ms sleep, give about 300
        // ms for work on other threads to post back and be run.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun host(list: RecyclerView, adapter: RecyclerView.Adapter<*>) {
        list.adapter = adapter
        // -1 is MATCH_PARENT for both sides, so the list fills the screen the qualifiers give.
        // lane() finds only view holders that were laid out, and its !! fails for any other.
        activity.setContentView(list, FrameLayout.LayoutParams(-1, -1))
    }

    /** The kiosk's lanes, as KioskFragment shows them. */
    private fun kiosk(): RecyclerView {
        // The served catalog has to be in the app's viewState before any view model or use case
        // reads it.
        waitFor("the catalog") { App.get().viewState?.pdfPlaces != null }
        activity = Robolectric.buildActivity(P4PBaseActivity::class.java).setup().get()
        val viewModel = KioskViewModel(KioskTestApp.navigator, issueUseCases())
        viewModel.setGlide(Glide.with(activity))
        val lanes = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        val adapter = SwimLaneAdapter(viewModel)
        host(lanes, adapter)
        // The lanes are submitted only after the adapter is attached to the activity, and settle()
        // lets the list diff and the layout finish before tests look up view holders.
        adapter.submitList(viewModel.getSwimLanes())
        settle()
        return lanes
    }

    /**
     * A lane is looked up at its SwimLaneType ordinal, so this relies on getSwimLanes returning
     * the lanes in the enum's declaration order.
     */
    private fun RecyclerView.lane(type: SwimLaneType): View = findViewHolderForAdapterPosition(type.ordinal)!!.itemView

    private fun RecyclerView.tiles(type: SwimLaneType): List<BaseIssueViewHolder> {
        val list = lane(type).findViewById<RecyclerView>(R.id.swimLane_list)
        // Only attached children are read, so tiles scrolled out of a lane are missing from the
        // result.
        return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) as BaseIssueViewHolder }
    }

    /**
     * first throws NoSuchElementException when the issue is not among the attached tiles, which
     * fails the test.
     */
    private fun RecyclerView.tile(type: SwimLaneType, issueId: Int) = tiles(type).first { it.issue.id == issueId }

    private fun BaseIssueViewHolder.shows(id: Int) = itemView.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * events.value holds only the latest event, and the cast fails if that event is not a
     * NavigateToDestinationEvent.
     */
    private fun lastNavigation() = KioskTestApp.navigator.events.value as NavigateToDestinationEvent<*>

    @Test
    fun kioskShowsTheServedIssuesInTheirLanes() {
        val lanes = kiosk()

        // each group's newest issue, newest first; the lanes of SWIMLANE1/2 in the config's order
        // (group 40 before group 10), each group's latest issue and then its second newest
        assertEquals(listOf(1003, 2002), lanes.tiles(SwimLaneType.NEW_ISSUES).map { it.issue.id })
        assertEquals(listOf(4001, 1003, 1002), lanes.tiles(SwimLaneType.BICYCLES).map { it.issue.id })
        assertEquals(listOf(2002, 2001), lanes.tiles(SwimLaneType.WATER_SPORTS).map { it.issue.id })
        // Book tiles are compared by the position number they show, not by issue id.
        assertEquals(listOf("1", "2"), lanes.tiles(SwimLaneType.BICYCLES_BOOKS).map { it.itemView.findViewById<TextView>(R.id.book_position).text.toString() })
        assertEquals("Cycling", lanes.lane(SwimLaneType.BICYCLES).findViewById<TextView>(R.id.swimLane_title).text.toString())
        // lanes without issues collapse
        for (empty in listOf(SwimLaneType.AUTO, SwimLaneType.WATER_SPORTS_BOOKS)) {
            assertEquals(View.GONE, lanes.lane(empty).visibility)
            assertEquals(0, lanes.lane(empty).height)
        }
        // free issues offer their download, paid ones not; covers come from the server
        assertTrue(lanes.tile(SwimLaneType.BICYCLES, 1003).shows(R.id.issue_downloadIcon))
        assertFalse(lanes.tile(SwimLaneType.BICYCLES, 1002).shows(R.id.issue_downloadIcon))
        // Covers load asynchronously through Glide, so this waits until the ImageView holds a
        // BitmapDrawable and does not check right after the layout.
        waitFor("a cover") { lanes.tile(SwimLaneType.NEW_ISSUES, 1003).itemView.findViewById<ImageView>(R.id.issue_cover).drawable is BitmapDrawable }
    }

    @Test
    fun tapOnAFreeIssueDownloadsItAndOpensItInItsReader() {
        val lanes = kiosk()
        val tile = lanes.tile(SwimLaneType.BICYCLES, 1003)
        tile.itemView.findViewById<View>(R.id.issue_cover).performClick()
        // The size label appears only after the download has finished, so it serves as the signal
        // that the download is done.
        waitFor("the downloaded tile") { tile.shows(R.id.issue_downloadSizeText) }

        // Expected label: the summed sizes of the served files, for example files of 1000 and 2000
        // bytes give FileSizeFormatter.format(3000).
        val served = File("stubs/data/catalog/10/1003/files").listFiles()!!.sumOf { it.length() }
        assertEquals(FileSizeFormatter.format(served), tile.itemView.findViewById<TextView>(R.id.issue_downloadSizeText).text.toString())
        assertFalse(tile.shows(R.id.issue_downloadIcon))
        assertFalse(tile.shows(R.id.issue_downloadProgress))
        val reader = shadowOf(activity).nextStartedActivity
        // The expected class comes from PdfReader's default config, so the check follows whatever
        // reader activity that config names.
        assertEquals(PdfReader.getDefaultConfig().readerActivityClass.name, reader.component!!.className)
        assertEquals(File(tile.issue.dir, "issue.pdf").path, reader.getStringExtra(PdfReaderActivity.EXTRA_PDF_FILE_PATH))
    }

    @Test
    fun aDownloadedBookOpensInTheEpubReader() {
        val lanes = kiosk()
        val tile = lanes.tile(SwimLaneType.BICYCLES_BOOKS, 3001)
        tile.itemView.findViewById<View>(R.id.issue_cover).performClick()
        // Completion is read from the issue directory, and the extra settle() lets the open step
        // run on the main looper before the started activity is read.
        waitFor("the book's download") { tile.issue.issueDir.isComplete }
        settle()

        val reader = shadowOf(activity).nextStartedActivity
        assertEquals(DKEpubReaderActivity::class.java.name, reader.component!!.className)
        assertEquals(File(tile.issue.dir, "book.epub").path, reader.getStringExtra("extraEpubFilePath"))
        assertEquals(3001, reader.getIntExtra("extraEpubDocumentId", -1))
    }

    @Test
    fun tapOnAPaidIssueOpensThePaywallAndAPublicationItsOverview() {
        val lanes = kiosk()
        lanes.tile(SwimLaneType.BICYCLES, 1002).itemView.findViewById<View>(R.id.issue_cover).performClick()
        settle()
        val paywall = lastNavigation()
        assertEquals(1002, paywall.args!!.getInt("issueId"))
        assertEquals(R.id.action_global_paywall, paywall.destination())
        // A tap on a paid issue must only navigate to the paywall and must not start a download.
        assertFalse(App.get().downloadManager.isDownloading(lanes.tile(SwimLaneType.BICYCLES, 1002).issue))

        // A tap on the title label, unlike one on the cover, opens the group's overview, and issue
        // 2002 belongs to group 20.
        lanes.tile(SwimLaneType.NEW_ISSUES, 2002).itemView.findViewById<View>(R.id.issue_titleLabel).performClick()
        val overview = lastNavigation()
        assertEquals(20, overview.args!!.getInt("groupId"))
        assertEquals(R.id.action_global_magazine_overview, overview.destination())
    }

    @Test
    fun downloadWithoutServerReturnsTheTileToDownloadable() {
        val lanes = kiosk()
        val tile = lanes.tile(SwimLaneType.WATER_SPORTS, 2002)
        // Stopping the content server makes the download fail. The finally block serves content
        // again on the same port, so later tests in this class still get it even if the wait times
        // out.
        CatalogTestApp.content.stop()
        try {
            tile.itemView.findViewById<View>(R.id.issue_cover).performClick()
            waitFor("the failed download") { !App.get().downloadManager.isDownloading(tile.issue) && tile.shows(R.id.issue_downloadIcon) }
        } finally {
            CatalogTestApp.serveContent(CatalogTestApp.content.port)
        }
        assertFalse(tile.shows(R.id.issue_downloadProgress))
        assertFalse(tile.shows(R.id.issue_downloadSizeText))
        // No started activity and no PDF on disk show that the failed download neither opened a
        // reader nor left a file behind.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(File(tile.issue.dir, "issue.pdf").exists())
    }

    /** The overview of group 10 as MagazineOverviewFragment fills it on a phone. */
    private fun overview(): Pair<MagazineOverviewViewModel, RecyclerView> {
        // kiosk() is called for its setup: the catalog wait, the activity and the settled looper.
        // Its lanes are then replaced when host() sets the grid as content view.
        kiosk()
        // The SavedStateHandle carries groupId 10 as the navigation argument would, so the
        // overview shows group 10.
        val viewModel = MagazineOverviewViewModel(KioskTestApp.navigator, GroupUseCases(GroupUseCases.GetGroupById(repository)),
            issueUseCases(), SavedStateHandle(mapOf("groupId" to 10)))
        viewModel.setGlide(Glide.with(activity))
        // Two columns, as the overview grid on a phone in portrait.
        val grid = RecyclerView(activity).apply { layoutManager = GridLayoutManager(activity, 2) }
        val remaining = IssueAdapter(viewModel, false)
        host(grid, remaining)
        // Each LiveData emission, observed with the activity as lifecycle owner, is handed to the
        // adapter, so the grid follows later updates too.
        viewModel.getRemainingIssues(false, Configuration.ORIENTATION_PORTRAIT).observe(activity) { remaining.submitList(it) }
        settle()
        return viewModel to grid
    }

    @Test
    fun magazineOverviewShowsTheNewestIssueAndTheRestOfItsGroup() {
        val (viewModel, grid) = overview()
        // The observers collect every emission, and the assertions use only last(), the value left
        // after settle().
        val title = ArrayList<String?>()
        viewModel.getGroupDetail().observe(activity) { title += it?.title }
        val first = ArrayList<Int?>()
        viewModel.getFirstIssue().observe(activity) { first += it?.id }
        val preview = ArrayList<List<Int>?>()
        viewModel.getPreviewIssues(false, Configuration.ORIENTATION_PORTRAIT).observe(activity) { preview += it?.map { i -> i.id } }
        settle()

        assertEquals("Cycling Monthly", title.last())
        assertEquals(1003, first.last())
        // The newest issue, 1003, comes from getFirstIssue, the preview list is empty, and the
        // grid holds the rest of group 10 newest first: 1002, then 1001.
        assertEquals(emptyList<Int>(), preview.last())
        assertEquals(listOf(1002, 1001), (0 until grid.childCount).map { (grid.getChildViewHolder(grid.getChildAt(it)) as BaseIssueViewHolder).issue.id })
        viewModel.openSearch()
        // openSearch passes the group's id under TMGS_PDF_GROUP, so the search is limited to group
        // 10.
        assertEquals(10, lastNavigation().args!!.getInt("TMGS_PDF_GROUP"))
        assertEquals(R.id.action_global_search, lastNavigation().destination())
    }

    @Test
    fun removingADownloadedIssueInEditModeReturnsItToDownloadable() {
        val (viewModel, grid) = overview()
        // With the grid order 1002, 1001, adapter position 1 is issue 1001.
        val tile = grid.findViewHolderForAdapterPosition(1) as BaseIssueViewHolder
        tile.itemView.findViewById<View>(R.id.issue_cover).performClick()
        waitFor("the downloaded tile") { tile.shows(R.id.issue_downloadSizeText) }
        assertTrue(File(tile.issue.dir, "issue.pdf").exists())

        // Busy mode turns the next tap on the cover into removal of the download instead of
        // opening the issue.
        viewModel.setBusy(true)
        tile.itemView.findViewById<View>(R.id.issue_cover).performClick()
        waitFor("the downloadable tile") { tile.shows(R.id.issue_downloadIcon) }
        assertFalse(tile.issue.dir.exists())
        assertFalse(tile.shows(R.id.issue_downloadSizeText))
        // Removal must clear the issue from the user's issues as well as delete its directory.
        assertFalse(App.get().userIssuesPolicy.userIssuesModel.contains(tile.issue.id))
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() = CatalogTestApp.serveContent()

        @AfterClass
        @JvmStatic
        fun stopServer() = CatalogTestApp.stopContent()
    }
}
