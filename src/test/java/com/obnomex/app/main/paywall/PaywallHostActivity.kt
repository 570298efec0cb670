/*
 * Lets PaywallFragment run outside the app's Hilt-generated graph. PaywallTestApp and
 * PaywallHostActivity each implement GeneratedComponentManager and return hand-built objects for
 * the entry-point interfaces that Hilt's generated fragment code queries. The app answers the
 * fragment context fix flag, and the activity supplies a fragment component builder. That
 * component hands back a view-model factory whose map holds only PaywallViewModel, built in
 * ViewModels.paywallViewModel from the app's policies and fresh repositories. Navigation goes
 * through the app's NavigationManager, and the activity goes back on a PopBackStackEvent.
 */
package com.obnomex.app.main.paywall

import android.app.Application
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import com.obnomex.app.engine.policies.CoverImageLoader
import com.obnomex.app.engine.policies.ExternalAboPolicy
import com.obnomex.app.engine.policies.IssueActionHandler
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.app.navigation.PopBackStackEvent
import com.obnomex.app.repository.AppContentRepository
import com.obnomex.app.repository.BundlesRepository
import com.obnomex.app.repository.IssuesRepository
import com.obnomex.app.usecases.AboUseCases
import com.obnomex.app.usecases.BundleUseCases
import com.obnomex.app.usecases.IssueUseCases
import com.obnomex.app.usecases.notifications.PushPopupManager
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.P4PBaseActivity
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import delius.klasing.android.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import lib.platform.core.policies.access.PurchaseTestApp
import javax.inject.Provider

/**
 * The purchase test app with the app's issue actions and cover loader, as BaseApp makes them; its
 * component answers the one question Hilt's fragment base asks the application.
 */
class PaywallTestApp : PurchaseTestApp(), GeneratedComponentManager<Any> {
    /**
     * One navigator per app instance. The handler from createNavigator and every PaywallViewModel
     * use it, and the host activity observes it.
     */
    val navigator = NavigationManager()

    override fun createNavigator() = IssueActionHandler(navigator)
    override fun createStorage() = CoverImageLoader()

    override fun generatedComponent(): Any = object : GeneratedComponent, FragmentGetContextFix.FragmentGetContextFixEntryPoint {
        override fun getDisableFragmentGetContextFix(): Set<Boolean> = emptySet()
    }
}

/**
 * Hosts the paywall as MainActivity does: the fragment's Hilt base gets its fragment component and
 * view-model factory from this activity's component, a small graph that builds PaywallViewModel with
 * the use cases as ViewModelComponentImpl builds them; a PopBackStackEvent goes back, as in MainActivity.
 */
class PaywallHostActivity : P4PBaseActivity(), GeneratedComponentManager<Any> {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is applied before super.onCreate so the views inflated afterwards use it.
        // After creation the activity observes the app's navigator, and a PopBackStackEvent pops
        // the paywall through onBackPressed.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        (application as PaywallTestApp).navigator.events.observe(this) { if (it is PopBackStackEvent) onBackPressed() }
    }

    /** Shows the paywall of [issueId] over an empty screen (on the back stack, as the nav graph puts it). */
    fun showPaywall(issueId: Int): PaywallFragment {
        val fragment = PaywallFragment().apply { arguments = Bundle().apply { putInt("issueId", issueId) } }
        // The fragment is added into android.R.id.content and put on the back stack, so
        // onBackPressed removes it instead of finishing the activity.
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit()
        // Runs the commit at once, so the fragment's view exists when the caller calls
        // requireView.
        supportFragmentManager.executePendingTransactions()
        return fragment
    }

    override fun generatedComponent(): Any = object : GeneratedComponent, FragmentComponentManager.FragmentComponentBuilderEntryPoint {
        override fun fragmentComponentBuilder() = object : FragmentComponentBuilder {
            // The fragment argument is ignored, so every fragment gets the same kind of component.
            override fun fragment(fragment: Fragment) = this
            // Each build call makes a new PaywallComponent for the current application.
            override fun build(): FragmentComponent = PaywallComponent(application)
        }
    }

    private class PaywallComponent(private val application: Application) : GeneratedComponent, FragmentComponent, PaywallFragmentInjector,
        DefaultViewModelFactories.FragmentEntryPoint {
        /**
         * Nothing is injected into the fragment here.
         */
        override fun inject(injectableView: PaywallFragment) {}

        /**
         * The factory registers only PaywallViewModel's class name as a Hilt view model, and
         * ViewModels supplies its provider.
         */
        override fun getHiltInternalFactoryFactory(): DefaultViewModelFactories.InternalFactoryFactory =
            DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(application,
                setOf(PaywallViewModel::class.java.name), ViewModels())
    }

    private class ViewModels : ViewModelComponentBuilder {
        /**
         * Set by savedStateHandle before build. If the provider ran before that, the lateinit
         * access would throw.
         */
        private lateinit var handle: SavedStateHandle

        override fun savedStateHandle(handle: SavedStateHandle) = apply { this.handle = handle }

        override fun build(): ViewModelComponent = object : GeneratedComponent, ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint {
            // The provider reads the handle only when the view model is requested, and each call
            // builds a new PaywallViewModel.
            override fun getHiltViewModelMap(): Map<String, Provider<ViewModel>> =
                mapOf(PaywallViewModel::class.java.name to Provider<ViewModel> { paywallViewModel(handle) })
        }

        private fun paywallViewModel(handle: SavedStateHandle): PaywallViewModel {
            val app = App.get()
            val navigator = (app as PaywallTestApp).navigator
            val actions = app.issueActionPolicy as IssueActionHandler
            val access = app.accessPolicy as ExternalAboPolicy
            // The SupervisorJob keeps one failing child from cancelling the others, and both
            // repositories below share this scope.
            val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
            val issues = IssuesRepository(scope, Dispatchers.IO)
            val autoOpen = IssueUseCases.AutoOpen(actions)
            val issueUseCases = IssueUseCases(IssueUseCases.LoadCover(app.imagesPolicy as CoverImageLoader), IssueUseCases.StateDeterminer(issues),
                IssueUseCases.ClickHandler(actions, IssueUseCases.StateDeterminer(issues), navigator, autoOpen),
                IssueUseCases.PreviewAction(actions, autoOpen), IssueUseCases.RemoveAction(app.userIssuesPolicy), autoOpen,
                IssueUseCases.SwimlaneIssues(AppContentRepository(), issues), IssueUseCases.IssueByIdFinder(issues),
                IssueUseCases.AccessibleIssues(issues))
            val aboUseCases = AboUseCases(AboUseCases.GetAboProducts(), AboUseCases.PurchaseUseCase(access, app.userIssuesPolicy, autoOpen),
                AboUseCases.LoadPriceUseCase())
            // BundlesRepository is given Dispatchers.Main where IssuesRepository is given
            // Dispatchers.IO, so its work runs when the main looper is idled.
            val bundleUseCases = BundleUseCases(BundleUseCases.GetBundleFor(BundlesRepository(scope, Dispatchers.Main), issues),
                BundleUseCases.BuyBundle(access, app.userIssuesPolicy), BundleUseCases.LoadPrice())
            return PaywallViewModel(issueUseCases, aboUseCases, bundleUseCases,
                PushPopupManager(app, navigator, app.prefs), navigator, handle)
        }
    }
}
