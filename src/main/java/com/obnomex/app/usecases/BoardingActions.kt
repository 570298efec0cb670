/*
 * Handles the two onboarding actions: closing records that onboarding was shown and goes to the
 * main activity, while logging in opens the login screen flagged as coming from onboarding.
 */
package com.obnomex.app.usecases

import androidx.core.os.bundleOf
import com.obnomex.app.base.DKActivity
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.app.repository.AppInitRepository
import delius.klasing.android.R

class BoardingActions(
    val onClick: BoardingClickHandler
) {
    class BoardingClickHandler(
        private val appStartupRepository: AppInitRepository,
        private val appNavigator: NavigationManager
    ) {
        fun onClick(clickType: BoardingClick) {
            when(clickType) {
                BoardingClick.CLOSE -> {
                    // notify we have been on boarded
                    appStartupRepository.setBoardingShown()

                    // navigate to home
                    appNavigator.navigateTo(
                        R.id.action_global_main_activity,
                        null,
                        null,
                        DKActivity.createNavOptions()
                    )
                }
                // Passes inOnBoarding = true as an argument; unlike CLOSE, the boarding-shown flag
                // is not set here.
                BoardingClick.LOG_IN -> {
                    // open login screen
                    appNavigator.navigateTo(
                        R.id.action_navigation_boarding_to_navigation_login,
                        bundleOf("inOnBoarding" to true)
                    )
                }
            }
        }

        /**
         * CLOSE and LOG_IN are the only click kinds; onClick has a branch for each.
         */
        enum class BoardingClick { CLOSE, LOG_IN}
    }
}
