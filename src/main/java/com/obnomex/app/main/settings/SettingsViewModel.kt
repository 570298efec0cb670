/*
 * Backs the settings screens and the info web view. It exposes LiveData from the push and
 * analytics settings, coupon, restore, storage and external subscription sources, and turns user
 * actions into navigation events sent through appNavigator or into use case calls. For an info
 * page, the fragment first stores a key with saveHtmlFileKey. htmlFile then maps that key to a
 * repository FileEntry, and the mediator loads the entry's content if needed. Despite its name,
 * htmlFileKey then emits that content rather than the key, and only while something observes it.
 */
package com.obnomex.app.main.settings

import android.net.Uri
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import app.config.FileEntry
import com.obnomex.app.entitlements.EntitlementChecker
import com.obnomex.app.links.Link
import com.obnomex.app.navigation.NavigateToDestinationEvent
import com.obnomex.app.navigation.NavigateToFragmentEvent
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.app.navigation.OpenUriEvent
import com.obnomex.app.navigation.SendEmailEvent
import com.obnomex.app.repository.AppContentRepository
import com.obnomex.app.repository.PushSettingsViewModel
import com.obnomex.app.repository.StorageOptionsViewModel
import com.obnomex.app.usecases.ExternalAboUseCases
import com.obnomex.app.usecases.account.CouponRedemption
import com.obnomex.app.usecases.account.FeedbackSender
import com.obnomex.app.usecases.account.RestorePurchases
import com.obnomex.app.util.ScrollListenerHolder
import com.obnomex.p4p.core.App
import delius.klasing.android.R
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val pushSettingsRepository: PushSettingsViewModel,
    private val appLinksRepository: AppContentRepository,
    private val appNavigator: NavigationManager,
    private val sdCardRepository: StorageOptionsViewModel,
    private val redeemCouponUseCase: CouponRedemption,
    private val restorePurchasesUseCase: RestorePurchases,
    private val feedbackEmailUseCase: FeedbackSender,
    private val externalAboUseCases: ExternalAboUseCases,
    private val savedStateHandle: SavedStateHandle,
    private val coroutineDispatcher: CoroutineDispatcher
) : ViewModel(), ScrollListenerHolder {

    /**
     * switchMap drops the previous repository LiveData and follows the one for the newest key. No
     * key saved yet means no emission.
     */
    private val htmlFile: LiveData<FileEntry?> =
        savedStateHandle.getLiveData<String>(KEY_HTML_FILE_KEY).switchMap { fileKey ->
            appLinksRepository.getHtmlFile(fileKey)
        }
    /**
     * Receives the file content posted by onHtmlFileLoaded. It is exposed read-only as
     * htmlFileKey.
     */
    private val htmlFileKeyData = MediatorLiveData<String>()
    val htmlFileKey: LiveData<String> get() = htmlFileKeyData
    val settingsLinks: LiveData<List<Link>> get() = appLinksRepository.settingsLinks
    val couponStatus: LiveData<CouponRedemption.CouponStatus> = redeemCouponUseCase.onCouponStatusUpdate
    val restoreDone: LiveData<Int> = restorePurchasesUseCase.onRestorePurchasesDone
    val analyticsEnabled: LiveData<Boolean> = pushSettingsRepository.p4pAnalyticsEnabled
    val analyticsStateLoading: LiveData<Boolean> = pushSettingsRepository.p4pAnalyticsStateLoading
    val pushesEnabled: LiveData<Boolean> = pushSettingsRepository.pushesEnabledOnAppLevel
    val storageOptionsAvailable: LiveData<Boolean> = sdCardRepository.storageOptionsAvailable
    /**
     * The getter calls getCurrentAbo() on each read instead of keeping the result, so observers
     * should read it once.
     */
    val externalAboState: LiveData<EntitlementChecker> get() = externalAboUseCases.getCurrent.getCurrentAbo()

    init {
        // Because this is a MediatorLiveData source, onHtmlFileLoaded runs only while htmlFileKey
        // has an active observer, once per emitted FileEntry.
        htmlFileKeyData.addSource(htmlFile) { htmlFile -> onHtmlFileLoaded(htmlFile) }
    }

    /**
     * The work runs in viewModelScope on coroutineDispatcher. postValue is used because setValue
     * may only be called on the main thread.
     */
    private fun onHtmlFileLoaded(htmlFile: FileEntry?) {
        viewModelScope.launch(coroutineDispatcher) {
            // the config names the file; its content is fetched here when the app init has not yet
            htmlFile?.takeUnless { it.isLoaded }?.loader?.load()
            htmlFileKeyData.postValue(htmlFile!!.content)
        }
    }

    /**
     * LinkAdapter calls this through the ScrollListenerHolder interface when a row is tapped. It
     * opens that link's URI.
     */
    override fun setListener(link: Link) {
        appNavigator.dispatch(OpenUriEvent(link.uri))
    }

    fun navigateToDestination(destination: Int) {
        appNavigator.dispatch(NavigateToFragmentEvent(destination))
    }

    /**
     * If App.get(), viewState or pdfPlaces is null, search opens with an empty Bundle and no group
     * list.
     */
    fun openSearch() {
        val args = Bundle()
        App.get()?.viewState?.pdfPlaces?.let { catalog ->
            // Comma-separated list of all group ids for the search screen
            val sb = StringBuilder()
            // For groups with ids 3, 7 and 9 this builds "3,7,9". The comma is skipped after the
            // last index.
            catalog.groups.forEachIndexed { i, info ->
                sb.append(info.groupId)
                if (i < catalog.groups.size - 1) sb.append(",")
            }
            args.putString("TMGS_PDF_GROUPS", sb.toString())
        }
        appNavigator.dispatch(NavigateToDestinationEvent(R.id.action_global_search, args))
    }

    fun openUri(uri: Uri) {
        appNavigator.dispatch(OpenUriEvent(uri))
    }

    /**
     * The key travels under KEY_HTML_FILE_KEY. InfoWebViewFragment reads it back as
     * navArgs.htmlFileKey and hands it to saveHtmlFileKey.
     */
    fun openInfo(htmlFileKey: String) {
        appNavigator.dispatch(
            NavigateToFragmentEvent(
                R.id.action_fragment_web_view_info,
                bundleOf(KEY_HTML_FILE_KEY to htmlFileKey)
            )
        )
    }

    /**
     * With a null code the use case is not called and null is returned.
     */
    fun redeemCoupon(code: String?): Unit? = code?.let { redeemCouponUseCase(it) }

    fun restorePurchases() {
        restorePurchasesUseCase.invoke()
    }

    /**
     * InfoWebViewFragment uses this for mailto links tapped in the info page.
     */
    fun sendFeedbackEmail(email: String) {
        appNavigator.dispatch(SendEmailEvent(email))
    }

    fun sendFeedback(type: FeedbackSender.FeedbackType) {
        feedbackEmailUseCase.sendFeedback(type)
    }

    fun setAnalyticsEnabled(enabled: Boolean) {
        pushSettingsRepository.setAnalyticsEnabled(enabled)
    }

    /**
     * Writing to savedStateHandle feeds htmlFile's switchMap. The key also survives process
     * recreation, so the page content can be reloaded.
     */
    fun saveHtmlFileKey(htmlFileKey: String) {
        savedStateHandle.set(KEY_HTML_FILE_KEY, htmlFileKey)
    }

    fun setPushesEnabled(enabled: Boolean) = pushSettingsRepository.setPushesEnabledOnAppLevel(enabled)

    fun openSubscriptions() {
        appNavigator.dispatch(OpenUriEvent(Uri.parse("https://play.google.com/store/account/subscriptions")))
    }

    fun showStorageOptions() {
        sdCardRepository.showStorageOptionsDialog()
    }

    fun manageExternalSubscription() {
        externalAboUseCases.logout()
    }

    companion object {
        /**
         * This one string is both the saved-state key and the navigation argument key, which keeps
         * the two in step.
         */
        private const val KEY_HTML_FILE_KEY = "htmlFileKey"
    }
}
