/*
 * Hosts two navigation graphs: a main one driven by the bottom navigation view and a settings one
 * inside the end-side drawer. MainViewModel's navigation events are routed to one controller or
 * the other, and Back unwinds the drawer graph before leaving it. While resumed, destination
 * changes hide the bottom bars and lock the drawers on non-root destinations. The drawer listener
 * remembers the last non-settings tab, re-checks it when the drawer closes and slides the content
 * along; that tab and the content offset survive recreation via the saved-state bundle.
 */
package com.obnomex.app

import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.ui.onNavDestinationSelected
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.navigation.NavigationBarView
import com.obnomex.app.binding.ActivityMainBinding
import com.obnomex.app.binding.NavigationBarBinding as TabBottomNavigationBinding
import com.obnomex.app.main.MainViewModel
import com.obnomex.app.navigation.DrawerNavigationEvent
import com.obnomex.app.navigation.NavigationEvent
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.app.navigation.PopBackStackEvent
import com.obnomex.p4p.core.ViewState
import com.obnomex.uilib.RatingPopupManager
import dagger.hilt.android.AndroidEntryPoint
import delius.klasing.android.R
import app.ui.util.setVisibilityState as setVisibilityOptional
import lib.reader.core.data.AppData

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity(),
    NavigationBarView.OnItemSelectedListener,
    NavigationBarView.OnItemReselectedListener,
    NavController.OnDestinationChangedListener {

    private var binding: ActivityMainBinding? = null

    /**
     * Fails with IllegalStateException until onCreate has inflated the binding, so no caller may
     * run before that.
     */
    private fun getBinding(): ActivityMainBinding {
        return checkNotNull(binding)
    }

    override val navHostId: Int get() {
        return mainNavHostId
    }

    private fun getDrawerNavController(): NavController {
        return drawerNavController
    }

    private fun getMainNavController(): NavController {
        return mainNavController
    }

    private fun getViewModel(): MainViewModel {
        return viewModel
    }

    // the settings drawer sits at the end gravity
    private fun onNavigationEvent(event: NavigationEvent) {
        // Drawer events navigate inside the drawer graph and open it; pop events go through
        // onBackPressed so an open drawer is unwound first; all other events navigate the main
        // graph and close the drawer.
        if (event is DrawerNavigationEvent) {
            handleNavEvent(event, getDrawerNavController())
            getBinding().drawerLayout.openDrawer(GravityCompat.END)
        } else if (event is PopBackStackEvent) {
            onBackPressed()
        } else {
            handleNavEvent(event, getMainNavController())
            getBinding().drawerLayout.closeDrawer(GravityCompat.END)
        }
    }

    /**
     * Copies the four rating parameters into the RatingPopupManager singleton. A null state,
     * missing app data or missing manager does nothing, and each empty string is skipped, so only
     * non-empty values overwrite the manager's current settings; the P4PRatingDisable value goes
     * to setRatingActive.
     */
    private fun applyRatingConfig(state: ViewState?) {
        val appData: AppData? = state?.getAppData()
        if (appData != null) {
            val showTime = appData.getParameters().optString("P4PRatingShow")
            val remindTime = appData.getParameters().optString("P4PRatingRemind")
            val skipTime = appData.getParameters().optString("P4PRatingSkip")
            val disableValue = appData.getParameters().optString("P4PRatingDisable")
            val instance =
                RatingPopupManager.getInstance()
            if (instance != null) {
                if (showTime.length > 0) {
                    instance.setShowTime(showTime)
                }
                if (remindTime.length > 0) {
                    instance.setRemindTime(remindTime)
                }
                if (skipTime.length > 0) {
                    instance.setSkipTime(skipTime)
                }
                if (disableValue.length > 0) {
                    instance.setRatingActive(disableValue)
                }
            }
        }
    }

    private fun updateBottomTabs(itemId: Int) {
        val tabs: TabBottomNavigationBinding = getBinding().navigationBar
        // Exactly one tab is selected when itemId matches one of the four ids. Any other id leaves
        // all four deselected.
        tabs.navigationKiosk.setSelected(itemId == R.id.navigation_kiosk)
        tabs.navigationMagazines.setSelected(itemId == R.id.navigation_magazines)
        tabs.navigationSettings.setSelected(itemId == R.id.navigation_settings)
        tabs.navigationBooks.setSelected(itemId == R.id.navigation_books)
    }

    override fun onNavigationItemReselected(menuItem: MenuItem) {
        // Pops the main back stack down to the destination whose id equals the tab's id, keeping
        // that destination, so reselecting a tab returns to its root.
        getMainNavController().popBackStack(menuItem.getItemId(), false)
    }

    override fun onBackPressed() {
        // With the drawer open, Back walks up the drawer graph and closes the drawer only once its
        // start destination is showing; with it closed, default handling applies.
        if (getBinding().drawerLayout.isDrawerOpen(GravityCompat.END)) {
            val navController: NavController = getDrawerNavController()
            val currentDestination: NavDestination? = navController.currentDestination
            if (currentDestination != null && currentDestination.id == navController.graph.startDestination) {
                getBinding().drawerLayout.closeDrawer(GravityCompat.END)
                return
            }
            getDrawerNavController().navigateUp()
            return
        }
        super.onBackPressed()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)

        binding = ActivityMainBinding.inflate(getLayoutInflater())
        setContentView(getBinding().root);

        // Restores the remembered tab before listeners are wired. The -1f default marks a missing
        // key, so only a saved value such as -300f moves the content back where the open drawer
        // had pushed it.
        drawerListener.restoreState(bundle)
        if (bundle != null) {
            val translationX: Float = bundle.getFloat("kContentTranslationX", -1f)
            if (translationX != -1f) {
                getBinding().contentView.setTranslationX(translationX)
            }
        }

        getBinding().bottomNavigationView.setupWithNavController(getMainNavController())

        // Replaces the item-selected listener installed by setupWithNavController, which is why
        // onNavigationItemSelected calls onNavDestinationSelected itself.
        getBinding().bottomNavigationView.setOnItemSelectedListener(this)
        getBinding().bottomNavigationView.setOnItemReselectedListener(this)

        getBinding().drawerLayout.setScrimColor(androidx.core.content.ContextCompat.getColor(this, R.color.transparent))
        getBinding().drawerLayout.addDrawerListener(drawerListener)

        getViewModel().getNavigationEvents().observe(this, { event: NavigationEvent -> onNavigationEvent(event) })

        getViewModel().setupPushes()
        getViewModel().showFeedbackEmail(this)
        getViewModel().getAppInitDone().observe(this, { state: ViewState? -> applyRatingConfig(state) })
    }

    override fun onPause() {
        super.onPause()
        // Destination updates are received only while resumed; the listener is dropped here and
        // re-added in onResume.
        getMainNavController().removeOnDestinationChangedListener(this)
    }

    override fun onResume() {
        super.onResume()
        // NavController calls a newly added listener at once with the current destination, so tabs
        // and bar visibility are refreshed on every resume.
        getMainNavController().addOnDestinationChangedListener(this)
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        bundle.putFloat("kContentTranslationX", getBinding().contentView.getTranslationX())
        drawerListener.saveState(bundle)
    }

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) {
        // Uses the bottom view's selected id rather than the destination, so the custom tabs
        // follow whatever tab the view currently holds.
        updateBottomTabs(getBinding().bottomNavigationView.selectedItemId)
        val isNonRoot = NavigationManager.isNonRootDestination(destination.label)
        // Non-root destinations, judged by the destination label, hide both bars and lock both
        // side drawers closed; root ones show and unlock them.
        getBinding().bottomNavigationView.setVisibilityOptional(!isNonRoot)
        getBinding().navigationBar.root.setVisibilityOptional(!isNonRoot)
        val lockMode: Int =
            if (NavigationManager.isNonRootDestination(destination.label)) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED
        val drawerLayout: DrawerLayout = getBinding().drawerLayout
        drawerLayout.setDrawerLockMode(lockMode, Gravity.LEFT)
        drawerLayout.setDrawerLockMode(lockMode, Gravity.RIGHT)
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // The listener runs before the view changes selection, so selectedItemId is still the
        // previous tab. On kiosk, tapping settings stores the kiosk id and opens the drawer;
        // returning true checks settings until onDrawerClosed checks kiosk again.
        drawerListener.setSelectedItem(getBinding().bottomNavigationView.selectedItemId)
        updateBottomTabs(menuItem.getItemId())
        if (menuItem.getItemId() != R.id.navigation_settings) {
            val navController: NavController = getMainNavController()
            return menuItem.onNavDestinationSelected(navController)
        }
        getBinding().drawerLayout.openDrawer(GravityCompat.END)
        return true
    }

    @get:JvmName("lazyMainNavController") // the getter would clash with the function of the same JVM name above
    private val mainNavController by lazy { findNavController(navHostId) }

    private val mainNavHostId = R.id.main_nav_host_fragment

    @get:JvmName("lazyDrawerNavController") // the getter would clash with the function of the same JVM name above
    private val drawerNavController by lazy {
        findNavController(
            R.id.drawer_nav_host_fragment
        )
    }

    @get:JvmName("lazyViewModel") // the getter would clash with the function of the same JVM name above
    private val viewModel by viewModels<MainViewModel>()

    // Remembers the last bottom tab so it can be checked again once the settings drawer closes
    private val drawerListener = object : DrawerLayout.SimpleDrawerListener() {
        // -1 means no tab is remembered, and onDrawerClosed then skips re-checking any menu item.
        private var selectedItemId = -1

        // Ignores null and the settings id, so the drawer's own tab is never remembered.
        fun setSelectedItem(itemId: Int?) {
            if (itemId != null) {
                if (itemId != R.id.navigation_settings) {
                    selectedItemId = itemId
                }
            }
        }

        fun saveState(bundle: Bundle) {
            bundle.putInt("klastSelectedMenuItemId", selectedItemId)
        }

        fun restoreState(bundle: Bundle?) {
            if (bundle != null) {
                // getInt yields 0 when the key is absent; the settings id is rejected here just as
                // in setSelectedItem.
                val itemId: Int = bundle.getInt("klastSelectedMenuItemId")
                if (itemId != R.id.navigation_settings) {
                    selectedItemId = itemId
                }
            }
        }

        // Moves the content along with the sliding drawer
        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            // With a 300-px drawer at offset 0.5 the content moves 150 px left; fully open, it
            // moves by the whole drawer width.
            val shift: Float = drawerView.width.toFloat() * slideOffset
            getBinding().contentView.setTranslationX(-shift)
        }

        override fun onDrawerClosed(drawerView: View) {
            // Re-checks the remembered tab in both the menu and the custom tabs, undoing the
            // settings selection.
            if (this.selectedItemId != -1) {
                val item: MenuItem? =
                    getBinding().bottomNavigationView.menu.findItem(this.selectedItemId)
                if (item != null) {
                    item.setChecked(true)
                }
                updateBottomTabs(this.selectedItemId)
            }
            val navController: NavController = getDrawerNavController()
            // Setting the same graph again clears the drawer back stack, so the drawer next opens
            // at its start destination.
            navController.setGraph(navController.graph, null)
        }
    }
}
