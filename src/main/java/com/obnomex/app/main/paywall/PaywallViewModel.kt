/*
 * Drives the paywall screen for one issue. The issue id in saved state becomes the loaded issue,
 * and from that issue come the offered products, the paywall rows and the bundle state, each as a
 * LiveData chain that runs only while observed. When built, the view model registers itself as a
 * listener with the abo purchase and bundle purchase use cases, and it unregisters in onCleared.
 * Purchases and previews act on the issue currently held in issueLive, and refresh leaves the
 * screen.
 */
package com.obnomex.app.main.paywall

import androidx.core.os.bundleOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.Transformations
import com.obnomex.app.base.BaseIssueViewModel
import com.obnomex.app.main.paywall.model.AboProductUIModel
import com.obnomex.app.navigation.NavigateWithArgsEvent
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.app.navigation.PopBackStackEvent
import com.obnomex.app.usecases.AboUseCases
import com.obnomex.app.usecases.BundleUseCases
import com.obnomex.app.usecases.IssueUseCases
import com.obnomex.app.usecases.Refreshable
import com.obnomex.app.usecases.notifications.PushPopupManager
import com.obnomex.app.util.SessionHandler
import app.config.AboProduct
import com.obnomex.p4p.model.BundleState
import app.config.Issue
import delius.klasing.android.R
import java.util.ArrayList

class PaywallViewModel(
    private val issueUseCases: IssueUseCases,
    private val aboProductUseCases: AboUseCases,
    private val bundlesUseCases: BundleUseCases,
    private val setupPushesUseCase: PushPopupManager,
    private val appNavigator: NavigationManager,
    savedStateHandle: SavedStateHandle,
) : BaseIssueViewModel(issueUseCases), SessionHandler, Refreshable {
    private val aboProductSource: AboUseCases.LoadPriceUseCase
    private val aboProductRegistry: AboUseCases.PurchaseUseCase
    val bundleSource: BundleUseCases.LoadPrice
    val bundleRegistry: BundleUseCases.BuyBundle

    /**
     * Backed by the saved-state entry "issueId", so every chain below restarts whenever that entry
     * changes.
     */
    private val issueIdLive: MutableLiveData<Int>

    val issueLive: LiveData<Issue>
    private val productsLive: LiveData<List<AboProduct>>

    val paywallItemsLive: LiveData<List<AboProductUIModel>>
    val bundleStateLive: LiveData<BundleState>

    fun openWebInfo(htmlFileKey: String) {
        appNavigator.dispatch(
            NavigateWithArgsEvent(
                R.id.action_global_fragment_web_view_info,
                bundleOf("htmlFileKey" to htmlFileKey),
            ),
        )
    }

    /**
     * The price loader handed to the purchase rows, which register with it while they are resumed.
     */
    override val session: AboUseCases.LoadPriceUseCase
        get() = aboProductSource

    /**
     * Records the first payment, then leaves the paywall by popping the back stack.
     */
    override fun refresh() {
        setupPushesUseCase.markFirstPaymentMade()
        appNavigator.dispatch(PopBackStackEvent())
    }

    /**
     * Does nothing until the issue has loaded, since the preview needs it.
     */
    override fun reload() {
        val issue = issueLive.value
        if (issue != null) {
            issueUseCases.preview.preview(issue)
        }
    }

    /**
     * Starts a purchase of the product for the current issue; a click before the issue loads is
     * dropped.
     */
    override fun handleEvent(aboProduct: AboProduct) {
        val issue = issueLive.value
        if (issue != null) {
            aboProductRegistry.invoke(aboProduct, issue)
        }
    }

    /**
     * Undoes the two registrations made at the end of init, so the use cases stop calling back
     * into a cleared view model.
     */
    override fun onCleared() {
        aboProductRegistry.unregisterListener(this)
        bundleRegistry.unregisterListener(this)
    }

    init {
        issueIdLive = savedStateHandle.getLiveData("issueId")
        issueLive = Transformations.switchMap(issueIdLive) {
            issueUseCases.getById.findById(it)
        }
        productsLive =
            Transformations.map(
                issueLive,
            ) { issue ->
                aboProductUseCases.aboProducts
                // Builds the offer list: the issue's single purchase first if there is one, then,
                // when abos are available, only the abo products with a duration above 1. For
                // example, a single purchase plus abos of durations 1, 3 and 12 yields [single, 3,
                // 12]. A null issue yields an empty list.
                if (issue != null) {
                    val productList: MutableList<AboProduct> = ArrayList()
                    val singlePerDoc = issue.singlePurchaseProductAvailablePerDoc
                    if (singlePerDoc != null) {
                        productList.add(singlePerDoc)
                    }
                    if (issue.isAboAvailable) {
                        for (aboProduct in issue.getAboProducts(true)) {
                            if (aboProduct.duration > 1) productList.add(aboProduct)
                        }
                    }
                    return@map productList
                }
                emptyList<AboProduct>()
            }
        // Rebuilt for each issue so the mapper captures that issue for its preview row, while the
        // products come from productsLive.
        paywallItemsLive =
            Transformations.switchMap(
                issueLive,
            ) { issue ->
                Transformations.map(
                    productsLive,
                    ProductListMapper(this, issue),
                )
            }

        bundleStateLive =
            Transformations.switchMap(issueLive) {
                bundlesUseCases.bundleFor.observe(it)
            }

        // The listeners are registered last, after every field is assigned, so a callback arriving
        // during registration finds the fields set.
        aboProductSource = aboProductUseCases.loadPrice
        aboProductRegistry = aboProductUseCases.buy
        this.bundleSource = bundlesUseCases.loadPrice
        this.bundleRegistry = bundlesUseCases.buyBundle
        aboProductRegistry.registerListener(this)
        bundleRegistry.registerListener(this)
    }
}
