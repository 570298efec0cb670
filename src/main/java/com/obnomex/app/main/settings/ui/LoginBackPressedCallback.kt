package com.obnomex.app.main.settings.ui

import com.obnomex.p4p.core.BackPressHandler

class LoginBackPressedCallback (private val loginFragment: LoginFragment) : BackPressHandler() {
    override fun onBackPress() {
        // During onboarding, back steps the view model back instead of leaving the activity.
        if (loginFragment.args.inOnBoarding) {
            loginFragment.viewModel.goBack()
        } else {
            // still enabled, this callback would get the back press again
            isEnabled = false
            loginFragment.requireActivity().onBackPressed()
        }
    }
}
