/*
 * Hosts the magazines screen: a tab row of issue groups above a navigation host, plus a label with
 * the used storage space. The group tabs are rebuilt from the issues LiveData, always starting
 * with a tab that has no tag. Selecting a tab makes its text bold and passes the tab's tag to the
 * view model as the selected group. The tab row is shown only on the magazines list destination.
 * The listeners are attached in onStart and detached in onStop.
 */
package com.obnomex.app.main.archive.magazines.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.viewModels
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import app.config.GroupInfo
import com.google.android.material.tabs.TabLayout
import com.obnomex.app.main.archive.magazines.MagazinesViewModel
import com.obnomex.util.FileSizeFormatter
import delius.klasing.android.R

class MagazinesFragment : MagazinesBaseFragment(), NavController.OnDestinationChangedListener {

    companion object
    {
        const val DEFAULT_TAB = 0
    }

    override val navGraphId = R.navigation.magazines_graph
    /**
     * Scoped to this fragment; BookmarksListFragment reaches the same instance through its
     * grandparent.
     */
    override val viewModel by viewModels<MagazinesViewModel>()
    override val titleResId = R.string.my_magazines
    override val isTitleVisible = true

    override fun getTabItems(tabLayout: TabLayout) = listOf(
        tabLayout.newTab().setText(getString(R.string.overview)),
        tabLayout.newTab().setText(getString(R.string.bookmarks)))

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // binding needs a live view, and state can be saved after the view is gone, for example
        // while on the back stack.
        if (view == null) return
        outState.putInt("stateSelectedTab", binding.titlesTabLayout.selectedTabPosition)
    }

    override fun onStart() {
        super.onStart()
        binding.titlesTabLayout.addOnTabSelectedListener(tabSelectionListener)
        navHostController.addOnDestinationChangedListener(this)
    }

    override fun onStop() {
        super.onStop()
        navHostController.removeOnDestinationChangedListener(this)
        binding.titlesTabLayout.removeOnTabSelectedListener(tabSelectionListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.titlesTabLayout.addOnTabSelectedListener(tabSelectionListener)
        viewModel.issues.observe(viewLifecycleOwner) { populateTabs(savedInstanceState, it) }
        viewModel.usedSpace.observe(viewLifecycleOwner) { showStorageSpace(it) }
    }

    private val tabSelectionListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabUnselected(tab: TabLayout.Tab) = applyTabStyle(tab, false)
        override fun onTabSelected(tab: TabLayout.Tab) {
            applyTabStyle(tab, true)
            // as? yields null for the first tab, which has no tag, so null stands for no group
            // filter.
            viewModel.setSelectedGroup(tab.tag as? Int)
        }
        override fun onTabReselected(tab: TabLayout.Tab) = Unit
    }

    private fun applyTabStyle(tab: TabLayout.Tab, bold: Boolean) {
        (tab.view.children.first { it is TextView } as? TextView)?.let {
            // The text appearance is posted rather than set at once, so it runs on a later pass of
            // the view's message queue.
            it.post(
                TextAppearanceRunnable(
                    it,
                    if (bold) R.style.TabLayout_text_bold else R.style.TabLayout_text))
        }
    }

    /**
     * The previous tab's tag is read before removeAllTabs. Example: tabs are all, 5 and 7, with 7
     * selected; a new emission [7, 9] selects tag 7 again, while [9] falls back to the first tab.
     * On the first population, the position saved in onSaveInstanceState is restored instead.
     */
    private fun populateTabs(savedInstanceState: Bundle?, groups: List<GroupInfo>) {
        val tabLayout = binding.titlesTabLayout
        val hadTabs = tabLayout.tabCount > 0
        val previousGroup = tabLayout.getTabAt(tabLayout.selectedTabPosition)?.tag
        tabLayout.removeAllTabs()
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.alles)))
        // Each tab's tag is its group id, which the selection listener later sends to the view
        // model.
        val tabs = groups.map { groupInfo -> tabLayout.newTab().setText(groupInfo.title).setTag(groupInfo.groupId) }
        tabs.forEach { tabLayout.addTab(it) }
        if (hadTabs) {
            // Later emissions keep the group the user has currently selected.
            tabLayout.selectTab(tabs.firstOrNull { it.tag == previousGroup } ?: tabLayout.getTabAt(0), true)
        } else savedInstanceState?.let {
            // If the key is missing, getInt returns 0, which is the first tab.
            val tab = tabLayout.getTabAt(it.getInt("stateSelectedTab"))
            tabLayout.selectTab(tab, true)
        }
    }

    private fun showStorageSpace(space: Long) {
        binding.usedSpaceLabel.text = FileSizeFormatter.format(space)
    }

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        // Any destination other than list_magazines hides the tab row entirely.
        binding.titlesTabLayout.visibility = if (destination.id == R.id.list_magazines) View.VISIBLE else View.GONE
    }

    /**
     * The tab is matched by its displayed text against the string resources, so tabs with any
     * other text trigger no navigation.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        when (tab?.text) {
            getString(R.string.overview) -> navHostController.navigate(R.id.action_global_list_magazines, null, null, null)
            getString(R.string.bookmarks) -> navHostController.navigate(R.id.action_global_list_bookmarks, null, null, null)
        }
    }
}
