/*
 * Provides three bundle operations: looking up the bundle that contains an issue as LiveData,
 * buying a bundle, and refreshing a bundle's price. GetBundleFor recomputes its answer whenever
 * the bundle store or pdfPlaces emits. BuyBundle and LoadPrice register with EventCenter from
 * their init blocks. Each forwards its one event to listeners held as weak keys, so a listener
 * that nothing else references drops out without being unregistered. Their invoke calls return
 * nothing; listeners hear about completion only through those events.
 */
package com.obnomex.app.usecases

import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import lib.kiosk.core.service.user.UserIssuesPolicy
import app.config.BundleInfo
import app.config.Issue
import app.config.PurchaseRecord
import com.obnomex.app.engine.policies.ExternalAboPolicy
import com.obnomex.app.repository.BundlesRepository
import com.obnomex.app.repository.IssuesRepository
import com.obnomex.events.EventCenter
import com.obnomex.events.EventListener
import lib.reader.base.model.issues.IssueDir
import java.util.WeakHashMap

class BundleUseCases(
  val bundleFor: GetBundleFor,
  val buyBundle: BuyBundle,
  val loadPrice: LoadPrice
) {

  class GetBundleFor(
    private val bundlesRepository: BundlesRepository,
    private val issuesRepository: IssuesRepository
  ) {
    /**
     * switchMap re-subscribes to pdfPlaces on each new bundle store. A null issue searches for
     * item id -1. For an issue with id 42 and hasBundle() true, the result is the first bundle
     * whose items include itemId 42. It is null when the issue has no bundle, pdfPlaces is null,
     * or no item matches.
     */
    fun observe(issue: Issue?): LiveData<BundleInfo?> =
      bundlesRepository.bundles.switchMap { store ->
        issuesRepository.pdfPlaces.map { pdfPlaces ->
          val itemId = issue?.id() ?: -1
          // The bundle whose items contain the given issue
          if (issue == null || issue.hasBundle()) {
            if (pdfPlaces == null) {
              null
            } else store.forPdfPlaces(pdfPlaces)?.find { bundle -> bundle?.getItems(pdfPlaces)?.any { item -> item != null && item.itemId() == itemId } ?: false }
          } else {
            null
          }
        }
      }
  }

  class BuyBundle(
    private val accessPolicy: ExternalAboPolicy,
    private val userIssuesPolicy: UserIssuesPolicy
  ): EventListener {
    /**
     * Acts as a weak set: only the keys matter and every value is null.
     */
    private val listeners = WeakHashMap<Refreshable?, Unit?>()
    init {
      EventCenter.addListener("evWelriTecPurchaseSuccess", this)
    }

    operator fun invoke(bundle: BundleInfo) {
      accessPolicy.purchase(bundle)
    }

    fun registerListener(listener: Refreshable) {
      // The contains check makes repeated registration leave a single entry.
      if (!listeners.contains(listener)) listeners[listener] = null
    }

    fun unregisterListener(listener: Refreshable) {
      listeners.remove(listener)
    }

    /**
     * Returns true for a matching name even when data is not a PurchaseRecord; in that case no
     * listener is refreshed.
     */
    override fun uiEvent(name: String?, data: Any?): Boolean {
      if (name == "evWelriTecPurchaseSuccess") {
        if (data is PurchaseRecord) {
          onPurchaseSuccess(data)
        }
        return true
      }
      return false
    }

    /**
     * Listeners are refreshed after every purchase record, including one with no issue.
     */
    private fun onPurchaseSuccess(purchase: PurchaseRecord) {
      val issue = purchase.issue()
      if (null != issue) {
        userIssuesPolicy.addUserIssues(false, issue)
        val dir = issue.dir()
        // A null dir gives a null state, which is not STATE_COMPLETE, so the purchase is also
        // marked opened.
        if (dir?.state() != IssueDir.STATE_COMPLETE) {
          purchase.setOpened(true)
        }
      }
      listeners.keys.forEach { l -> l?.refresh() }
    }
  }

  class LoadPrice(): EventListener {
    private val listeners = WeakHashMap<SkuLoadingListener?, Unit?>()
    init {
      EventCenter.addListener("evBundleSkuLoadingDone", this)
    }

    operator fun invoke(bundle: BundleInfo) {
      // The new price is not returned here; SKU listeners are told only when the event handled in
      // uiEvent arrives.
      bundle.refreshPrice()
    }

    fun registerListener(listener: SkuLoadingListener) {
      if (!listeners.contains(listener)) listeners[listener] = null
    }

    fun unregisterListener(listener: SkuLoadingListener) {
      listeners.remove(listener)
    }

    override fun uiEvent(name: String?, data: Any?): Boolean {
      if (name == "evBundleSkuLoadingDone") {
        listeners.keys.forEach { l -> l?.onSkuLoadingDone() }
        return true
      }
      return false
    }

    interface SkuLoadingListener {
      fun onSkuLoadingDone()
    }
  }
}
