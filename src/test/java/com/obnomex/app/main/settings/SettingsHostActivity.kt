package com.obnomex.app.main.settings

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.obnomex.app.base.DKActivity
import com.obnomex.app.engine.policies.ExternalAboPolicy
import com.obnomex.app.main.settings.ui.InfoWebViewFragment
import com.obnomex.app.main.settings.ui.InfoWebViewFragmentInjector
import com.obnomex.app.main.settings.ui.PopupInfoWebViewFragment
import com.obnomex.app.main.settings.ui.PopupInfoWebViewFragmentInjector
import com.obnomex.app.main.settings.ui.PushNotificationsFragment
import com.obnomex.app.main.settings.ui.PushNotificationsFragmentInjector
import com.obnomex.app.main.settings.ui.RedeemCouponFragment
import com.obnomex.app.main.settings.ui.RedeemCouponFragmentInjector
import com.obnomex.app.navigation.NavigateToDestinationEvent
import com.obnomex.app.navigation.NavigationEvent
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.app.repository.AppContentRepository
import com.obnomex.app.repository.CurrentAboRepository
import com.obnomex.app.repository.PushSettingsViewModel
import com.obnomex.app.repository.StorageOptionsViewModel
import com.obnomex.app.usecases.ExternalAboUseCases
import com.obnomex.app.usecases.account.CouponRedemption
import com.obnomex.app.usecases.account.FeedbackSender
import com.obnomex.app.usecases.account.RestorePurchases
import com.obnomex.p4p.core.App
import dagger.hilt.android.components.FragmentComponent
import dagger.hilt.android.internal.builders.FragmentComponentBuilder
import dagger.hilt.android.internal.managers.FragmentComponentManager
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import delius.klasing.android.R
import kotlinx.coroutines.Dispatchers

/**
 * The settings drawer as MainActivity holds it, for the tests: the drawer graph in a nav host, the
 * activity-scoped SettingsViewModel built as the app's DI builds it, the navigation events handled
 * as DKActivity handles them (in the drawer), and the Hilt fragment component the screens ask for.
 */
open class SettingsHostActivity : DKActivity(), GeneratedComponentManager<Any> {
    val navigation = NavigationManager()
    val events = ArrayList<NavigationEvent>()
    /** The destination of each destination event, as it was before the event was handled. */
    val destinations = ArrayList<Any?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val host = NavHostFragment.create(R.navigation.drawer_graph)
            supportFragmentManager.beginTransaction().replace(android.R.id.content, host, DRAWER)
                .setPrimaryNavigationFragment(host).commitNow()
        }
        navigation.events.observe(this) { event ->
            events += event
            if (event is NavigateToDestinationEvent<*>) destinations += event.consume(false)
            handleNavEvent(event, drawer())
        }
    }

    fun drawer(): NavController = (supportFragmentManager.findFragmentByTag(DRAWER) as NavHostFragment).navController

    /** The screen the drawer shows now. */
    fun screen(): Fragment = (supportFragmentManager.findFragmentByTag(DRAWER) as NavHostFragment).childFragmentManager.primaryNavigationFragment!!

    /** Shows [fragment] in place of the drawer. */
    fun <T : Fragment> show(fragment: T): T {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commitNow()
        return fragment
    }

    override fun getDefaultViewModelProviderFactory(): ViewModelProvider.Factory =
        object : AbstractSavedStateViewModelFactory(this, null) {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(key: String, modelClass: Class<T>, handle: SavedStateHandle): T {
                val app = App.get()
                val access = app.accessPolicy as ExternalAboPolicy
                fun abo() = ExternalAboUseCases(ExternalAboUseCases.GetCurrentAbo(CurrentAboRepository(access)),
                    ExternalAboUseCases.Login(access), ExternalAboUseCases.Logout(access))
                return SettingsViewModel(PushSettingsViewModel(), AppContentRepository(), navigation, StorageOptionsViewModel(),
                    CouponRedemption(access), RestorePurchases(access),
                    FeedbackSender(app, app.p4pInstanceParams(), app.localizationPolicy, access, navigation, abo()),
                    abo(), handle, Dispatchers.IO) as T
            }
        }

    /** The fragment component of the settings screens (they have nothing injected). */
    private class Screens : GeneratedComponent, FragmentComponent, SettingsFragmentInjector, InfoWebViewFragmentInjector,
        PopupInfoWebViewFragmentInjector, PushNotificationsFragmentInjector, RedeemCouponFragmentInjector {
        override fun inject(injectableView: SettingsFragment) {}
        override fun injectInfoWebViewFragment(fragment: InfoWebViewFragment) {}
        override fun injectPopupInfoWebViewFragment(fragment: PopupInfoWebViewFragment) {}
        override fun injectPushNotificationsFragment(fragment: PushNotificationsFragment) {}
        override fun injectRedeemCouponFragment(fragment: RedeemCouponFragment) {}
    }

    override fun generatedComponent(): Any = object : GeneratedComponent, FragmentComponentManager.FragmentComponentBuilderEntryPoint {
        override fun fragmentComponentBuilder(): FragmentComponentBuilder = object : FragmentComponentBuilder {
            override fun fragment(fragment: Fragment) = this
            override fun build(): FragmentComponent = Screens()
        }
    }

    companion object {
        const val DRAWER = "drawer"
    }
}
