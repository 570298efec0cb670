/*
 * Backs the login screen by passing entered credentials to the external subscription login use
 * case and re-exposing that use case's progress and result streams. It also derives the
 * forgot-password link from the repository parameters. It keeps two flags the screen sets itself:
 * a loading indicator and password visibility. Close, back and link opening are forwarded to the
 * boarding click handler or the navigation manager.
 */
package com.obnomex.app.main.settings

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.obnomex.app.entitlements.EntitlementChecker
import com.obnomex.app.navigation.ConsumableEvent
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.app.navigation.OpenUriEvent
import com.obnomex.app.navigation.PopBackStackEvent
import com.obnomex.app.repository.AppContentRepository
import com.obnomex.app.usecases.BoardingActions
import com.obnomex.app.usecases.ExternalAboUseCases

/**
 * Key looked up in the repository parameters to find the forgot-password link.
 */
private const val KEY_FORGOT_PASSWORD = "forgotPassword"

class LoginViewModel(appLinksRepository: AppContentRepository,
                     private val externalAboUseCases: ExternalAboUseCases,
                     private val boardingUseCases: BoardingActions,
                     private val appNavigator: NavigationManager) : ViewModel() {

    /**
     * Recomputed whenever the repository parameters emit, so the link follows configuration
     * updates.
     */
    val forgotPasswordUrl: LiveData<String> = appLinksRepository.parameters.map { it.optString(KEY_FORGOT_PASSWORD) }

    private val mutableLoading = MutableLiveData(false)
    val loading: LiveData<Boolean> = mutableLoading

    /**
     * Both streams come straight from the login use case; this class only forwards them.
     */
    val loginInProgress: LiveData<Boolean> = externalAboUseCases.loginUseCase.loadingInProgress
    val loginResult: LiveData<ConsumableEvent<EntitlementChecker>> = externalAboUseCases.loginUseCase.onLoginStatusChange

    fun hideLoading() {
        mutableLoading.value = false
    }

    fun close() {
        boardingUseCases.onClick.onClick(BoardingActions.BoardingClickHandler.BoardingClick.CLOSE)
    }

    fun login(email: String,
              password: String) {
        // If either field is empty, no login is attempted and no result is emitted.
        if (email.isNotEmpty() && password.isNotEmpty()) {
            externalAboUseCases.loginUseCase.invoke(email, password)
        }
    }

    fun onForgotPasswordClicked(url: String) {
        // Any exception from parsing or dispatching is swallowed, so a bad link does nothing.
        try {
            appNavigator.dispatch(OpenUriEvent(Uri.parse(url)))
        } catch (e: Throwable) {
            // links that cannot be opened are ignored
        }
    }

    fun showLoading() {
        mutableLoading.value = true
    }

    private val mutablePasswordVisibility = MutableLiveData(false)

    /** Whether the password is shown as plain text (the eye button toggles it). */
    val passwordVisibility: LiveData<Boolean> = mutablePasswordVisibility

    fun showPassword() {
        mutablePasswordVisibility.value = true
    }

    fun hidePassword() {
        mutablePasswordVisibility.value = false
    }

    /** Back from the login during on-boarding: to the boarding screen. */
    fun goBack() {
        // Pops the current screen off the back stack.
        appNavigator.dispatch(PopBackStackEvent())
    }
}
