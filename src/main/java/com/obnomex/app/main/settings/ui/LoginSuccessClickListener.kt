package com.obnomex.app.main.settings.ui

import com.obnomex.p4p.core.DialogAction

/**
 * OK on the "logged in" message: leaves the login screen, during on-boarding for the main screen
 * (the boarding counts as shown), else back to the settings.
 */
class LoginSuccessClickListener(private val loginFragment: LoginFragment) : DialogAction() {
    override fun execute() {
        if (loginFragment.args.inOnBoarding) {
            loginFragment.viewModel.close()
        } else {
            loginFragment.activity?.onBackPressed()
        }
    }
}
