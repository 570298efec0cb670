/*
 * Exposes navigation events and app-initialisation state as LiveData taken from the injected
 * navigator and startup repository, and offers actions for the push popup and technical feedback.
 * It holds no state of its own beyond these references.
 */
package com.obnomex.app.main

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.obnomex.app.feedback.TechnicalFeedbackAction
import com.obnomex.app.navigation.NavigationEvent
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.app.repository.AppInitRepository
import com.obnomex.app.usecases.account.FeedbackSender
import com.obnomex.app.usecases.notifications.PushPopupManager
import com.obnomex.p4p.core.AppInitState
import com.obnomex.uilib.RatingPopupManager

class MainViewModel(
    private val setupPushesUseCase: PushPopupManager,
    private val feedbackEmailUseCase: FeedbackSender,
    private val appStartupRepository: AppInitRepository,
    appNavigator: NavigationManager,
) : ViewModel() {

    /**
     * Read once at construction, so the getters return the same LiveData instances for the
     * ViewModel's whole life.
     */
    private val navigationEvents = appNavigator.events
    private val appInitDone = appStartupRepository.appInitDone

    fun setupPushes() {
        setupPushesUseCase.showPushPopupIfNeeded()
    }

    fun getAppInitDone(): LiveData<AppInitState> = appInitDone

    fun getNavigationEvents(): LiveData<NavigationEvent> = navigationEvents

    /**
     * Performs feedback at once with the argument "0" and also installs a rating popup that gets
     * its own, separate TechnicalFeedbackAction for the same activity.
     */
    fun showFeedbackEmail(act: Activity) {
        TechnicalFeedbackAction(act, feedbackEmailUseCase).perform("0")
        RatingPopupManager.install(
            act,
            TechnicalFeedbackAction(act, feedbackEmailUseCase)
        )
    }

    companion object {
        private val TAG = MainViewModel::class.simpleName
    }
}
