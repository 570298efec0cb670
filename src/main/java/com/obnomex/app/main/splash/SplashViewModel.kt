/*
 * Wraps the startup repository for the splash screen. It re-exposes the repository's init-done
 * LiveData and asks the repository, on demand, whether boarding should be shown. Navigation goes
 * through the NavigationManager, either to the boarding action or to the global main-activity
 * action.
 */
package com.obnomex.app.main.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.obnomex.app.base.DKActivity
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.app.repository.AppInitRepository
import com.obnomex.p4p.core.ViewState
import delius.klasing.android.R

class SplashViewModel(
    appStartupRepository: AppInitRepository,
    private val appNavigator: NavigationManager
) : ViewModel() {

    private val initDone: LiveData<ViewState>
    private val appStartupRepository: AppInitRepository

    val appInitDone: LiveData<ViewState>
        get() = initDone

    fun navigateToBoarding() {
        appNavigator.navigateTo(R.id.action_to_navigation_boarding)
    }

    fun navigateToMain() {
        // Arguments and extras are null; only the nav options from DKActivity.createNavOptions are
        // passed.
        appNavigator.navigateTo(
            R.id.action_global_main_activity, null,
            null, DKActivity.createNavOptions()
        )
    }

    fun shouldShowBoarding(): Boolean {
        // Queried on each call, so the answer reflects the repository's state when the init signal
        // arrives.
        return appStartupRepository.shouldShowBoardingScreen()
    }

    init {
        this.appStartupRepository = appStartupRepository
        initDone = appStartupRepository.appInitDone as LiveData<ViewState>
    }
}
