/*
 * Builds MagazinesViewModel from ArchiveTestGraph, downloads issues 1000, 1003 and 2002, and then
 * checks the per-group tabs in issues and the year and group filters in filteredIssues.
 */
package com.obnomex.app.main.archive.magazines

import com.obnomex.app.main.archive.ArchiveServers
import com.obnomex.app.main.archive.ArchiveTestApp
import com.obnomex.app.main.archive.ArchiveTestGraph
import com.obnomex.app.main.archive.ArchiveTestGraph.Companion.awaitValue
import org.junit.Assert.assertEquals
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** My magazines' filters (the list, the group tab and opening an issue are tested from the start: ArchiveFromStartTest). */
@RunWith(RobolectricTestRunner::class)
@Config(application = ArchiveTestApp::class)
class MagazinesViewModelTest {
    /**
     * Keeps the ids in list order, so the comparisons also check the order.
     */
    private fun ids(list: List<app.config.Issue>) = list.map { it.id }

    @Test
    fun theYearFilterNarrowsTheListAlsoWithinAGroupAndEachGroupOnTheDeviceHasATab() {
        val graph = ArchiveTestGraph()
        val magazines = graph.magazines()
        // Downloads before observing; each download waits for its own finished event.
        graph.download(1000, 1003, 2002)
        // a tab per group whose newest issue is on the device, by title
        assertEquals(listOf(10, 20), magazines.issues.awaitValue("the tabs") { it.size == 2 }.map { it.groupId })

        // Only issue 1000, which ArchiveServers adds with a publication date in 2023, is from that
        // year.
        magazines.setSelectedYear(2023)
        assertEquals(listOf(1000), ids(magazines.filteredIssues.awaitValue("2023") { it.size == 1 }))
        // The year stays selected, so group 20 combined with 2023 leaves nothing: the two filters
        // apply together.
        magazines.setSelectedGroup(20)
        assertEquals(listOf<Int>(), ids(magazines.filteredIssues.awaitValue("2023 of group 20") { it.isEmpty() }))
    }

    companion object {
        @BeforeClass
        @JvmStatic
        fun startServers() = ArchiveServers.start()

        @AfterClass
        @JvmStatic
        fun stopServers() = ArchiveServers.stop()
    }
}
