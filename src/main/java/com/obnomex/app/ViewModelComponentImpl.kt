/*
 * Builds the screen view models for one view-model component and exposes them as a map from class
 * name to provider. None of the ten providers here is cached. Each get() therefore constructs a
 * new view model, along with fresh use-case objects from the companion helpers. Those helpers take
 * long-lived dependencies from the cached providers of AppComponentImpl: repositories,
 * NavigationManager, preferences and the coroutine scope. As a result, view models share those
 * instances, while their use-case wrappers stay per view model. The SavedStateHandle given to this
 * component goes only to the magazine overview, paywall and settings view models.
 */
package com.obnomex.app

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import app.ui.util.UiUtils
import app.ui.util.provideAccessPolicy
import app.ui.util.provideIssueActionPolicy
import app.ui.util.provideUserIssuesPolicy
import com.obnomex.app.engine.policies.DKImagesPolicy
import com.obnomex.app.main.MainViewModel
import com.obnomex.app.main.archive.books.BooksViewModel
import com.obnomex.app.main.archive.magazines.MagazinesViewModel
import com.obnomex.app.main.boarding.BoardingViewModel
import com.obnomex.app.main.kiosk.KioskViewModel
import com.obnomex.app.main.magazineoverview.MagazineOverviewViewModel
import com.obnomex.app.main.paywall.PaywallViewModel
import com.obnomex.app.main.settings.LoginViewModel
import com.obnomex.app.main.settings.SettingsViewModel
import com.obnomex.app.main.splash.SplashViewModel
import com.obnomex.app.usecases.AboUseCases
import com.obnomex.app.usecases.BoardingActions
import com.obnomex.app.usecases.BookmarkUseCases
import com.obnomex.app.usecases.BundleUseCases
import com.obnomex.app.usecases.EpubUseCases
import com.obnomex.app.usecases.ExternalAboUseCases
import com.obnomex.app.usecases.GroupUseCases
import com.obnomex.app.usecases.IssueUseCases
import com.obnomex.app.usecases.account.CouponRedemption
import com.obnomex.app.usecases.account.FeedbackSender
import com.obnomex.app.usecases.account.RestorePurchases
import com.obnomex.app.usecases.notifications.PushPopupManager
import com.obnomex.p4p.core.App

internal class ViewModelComponentImpl(
  private val appComponent: AppComponentImpl,
  private val retainedComponentImpl: RetainedComponentImpl,
  private val savedStateHandle: SavedStateHandle,
  holder: ModuleHolder?
) : App_HiltComponents.ViewModelC() {
  /**
   * A plain SwitchingProvider, not wrapped in DoubleCheck, so each get() yields a new
   * BoardingViewModel. The same holds for every provider field below.
   */
  private lateinit var boardingViewModelProvider: javax.inject.Provider<BoardingViewModel>

  private lateinit var booksViewModelProvider: javax.inject.Provider<BooksViewModel>

  private lateinit var kioskViewModelProvider: javax.inject.Provider<KioskViewModel>

  private lateinit var loginViewModelProvider: javax.inject.Provider<LoginViewModel>

  private lateinit var magazineOverviewViewModelProvider: javax.inject.Provider<MagazineOverviewViewModel>

  private lateinit var magazinesViewModelProvider: javax.inject.Provider<MagazinesViewModel>

  private lateinit var mainViewModelProvider: javax.inject.Provider<MainViewModel>

  private lateinit var paywallViewModelProvider: javax.inject.Provider<PaywallViewModel>

  private lateinit var settingsViewModelProvider: javax.inject.Provider<SettingsViewModel>

  private lateinit var splashViewModelProvider: javax.inject.Provider<SplashViewModel>

  /**
   * Declared before init for the same reason as in AppComponentImpl: initialize() passes it to
   * every provider, and a later declaration would pass null.
   */
  private val self: ViewModelComponentImpl = this

  init {
    initialize()
  }

  /**
   * Builds a new map on every call, but its values are the same provider instances created in
   * initialize(). The capacity of 10 matches the ten entries.
   */
  @Suppress("UNCHECKED_CAST")
  override fun getViewModelKeys(): Map<String, javax.inject.Provider<ViewModel>> {
    val builder = dagger.internal.MapBuilder.newMapBuilder<String, javax.inject.Provider<ViewModel>>(10)
    // Each key spells out the fully qualified name of the class its provider builds. The cast is
    // unchecked, so nothing verifies that a key and its provider agree, and a swapped line would
    // pair a name with the wrong view model.
    builder.put("com.obnomex.app.main.boarding.BoardingViewModel", boardingViewModelProvider as javax.inject.Provider<ViewModel>)
    builder.put("com.obnomex.app.main.archive.books.BooksViewModel", booksViewModelProvider as javax.inject.Provider<ViewModel>)
    builder.put("com.obnomex.app.main.kiosk.KioskViewModel", kioskViewModelProvider as javax.inject.Provider<ViewModel>)
    builder.put("com.obnomex.app.main.settings.LoginViewModel", loginViewModelProvider as javax.inject.Provider<ViewModel>)
    builder.put("com.obnomex.app.main.magazineoverview.MagazineOverviewViewModel", magazineOverviewViewModelProvider as javax.inject.Provider<ViewModel>)
    builder.put("com.obnomex.app.main.archive.magazines.MagazinesViewModel", magazinesViewModelProvider as javax.inject.Provider<ViewModel>)
    builder.put("com.obnomex.app.main.MainViewModel", mainViewModelProvider as javax.inject.Provider<ViewModel>)
    builder.put("com.obnomex.app.main.paywall.PaywallViewModel", paywallViewModelProvider as javax.inject.Provider<ViewModel>)
    builder.put("com.obnomex.app.main.settings.SettingsViewModel", settingsViewModelProvider as javax.inject.Provider<ViewModel>)
    builder.put("com.obnomex.app.main.splash.SplashViewModel", splashViewModelProvider as javax.inject.Provider<ViewModel>)
    return builder.build()
  }

  /**
   * Ids 0 to 9 must match the branches of SwitchingProvider.get(). The provider for id n is
   * correct only if branch n builds the field's declared type. For example, field 2 must get a
   * KioskViewModel.
   */
  private fun initialize() {
    this.boardingViewModelProvider = SwitchingProvider(appComponent,
        retainedComponentImpl, self, 0)
    this.booksViewModelProvider = SwitchingProvider(appComponent, retainedComponentImpl,
        self, 1)
    this.kioskViewModelProvider = SwitchingProvider(appComponent, retainedComponentImpl,
        self, 2)
    this.loginViewModelProvider = SwitchingProvider(appComponent, retainedComponentImpl,
        self, 3)
    this.magazineOverviewViewModelProvider = SwitchingProvider(appComponent, retainedComponentImpl,
        self, 4)
    this.magazinesViewModelProvider = SwitchingProvider(appComponent, retainedComponentImpl,
        self, 5)
    this.mainViewModelProvider = SwitchingProvider(appComponent, retainedComponentImpl,
        self, 6)
    this.paywallViewModelProvider = SwitchingProvider(appComponent, retainedComponentImpl,
        self, 7)
    this.settingsViewModelProvider = SwitchingProvider(appComponent, retainedComponentImpl,
        self, 8)
    this.splashViewModelProvider = SwitchingProvider(appComponent, retainedComponentImpl,
        self, 9)
  }

  /**
   * Builds a new ExternalAboUseCases on each call. GetCurrentAbo wraps the shared
   * CurrentAboRepository, while Login and Logout each obtain the access policy through their own
   * UiUtils call.
   */
  private fun overviewHelper(): ExternalAboUseCases = ExternalAboUseCases(
      ExternalAboUseCases.GetCurrentAbo(appComponent.bookmarkProvider.get()),
      ExternalAboUseCases.Login(UiUtils.provideAccessPolicy(appComponent.appModule)),
      ExternalAboUseCases.Logout(UiUtils.provideAccessPolicy(appComponent.appModule)))

  companion object {
    // BoardingClickHandler gets the shared AppInitRepository and NavigationManager. If
    // AppInitRepository is not yet cached, this call also creates the article handler and
    // coroutine scope in the app component.
    internal fun boardingActions(component: ViewModelComponentImpl): BoardingActions =
        BoardingActions(BoardingActions.BoardingClickHandler(component.appComponent.policyProvider.get(),
            component.appComponent.settingsProvider.get()))

    // GetBookmarks and Remove receive the same cached EpubBookSource, and GetHighlights and Remove
    // the same AnnotationSource. Remove is therefore handed the very instances the getters read.
    internal fun epubUseCases(component: ViewModelComponentImpl): EpubUseCases {
      val appComponent = component.appComponent
      return EpubUseCases(EpubUseCases.GetBookmarks(appComponent.deviceInfoProvider.get()),
          EpubUseCases.GetHighlights(appComponent.deviceInfoServiceProvider.get()),
          EpubUseCases.Remove(appComponent.deviceInfoProvider.get(), appComponent.deviceInfoServiceProvider.get()),
          EpubUseCases.OpenIssueAction(UiUtils.provideIssueActionPolicy(appComponent.appModule), appComponent.dataSourceProvider.get()),
          EpubUseCases.IssueAccess(UiUtils.provideIssueActionPolicy(appComponent.appModule)))
    }

    // Assembles nine use cases around shared app-level objects. Two separate StateDeterminer
    // objects are built, one standalone and one inside ClickHandler, yet both wrap the single
    // cached IssuesRepository. Likewise, clickAutoOpen, the PreviewAction argument and autoOpen
    // are all one cached IssueUseCases.AutoOpen. Every view model that asks for IssueUseCases gets
    // its own new set.
    internal fun issueUseCases(component: ViewModelComponentImpl): IssueUseCases {
      val appComponent = component.appComponent
      // Throws ClassCastException unless App's imagesPolicy is a DKImagesPolicy. bookmarkUseCases
      // below performs the same cast.
      val imagesPolicy = App.get().imagesPolicy as DKImagesPolicy
      val loadCover = IssueUseCases.LoadCover(imagesPolicy)
      val stateDeterminer = IssueUseCases.StateDeterminer(appComponent.repositoryProvider.get())
      val issueActionPolicy = UiUtils.provideIssueActionPolicy(appComponent.appModule)
      val clickStateDeterminer = IssueUseCases.StateDeterminer(appComponent.repositoryProvider.get())
      val navigationManager = appComponent.settingsProvider.get()
      val clickAutoOpen = appComponent.dataSourceProvider.get()
      val clickHandler = IssueUseCases.ClickHandler(issueActionPolicy, clickStateDeterminer, navigationManager, clickAutoOpen)
      val previewActionPolicy = UiUtils.provideIssueActionPolicy(appComponent.appModule)
      val previewAction = IssueUseCases.PreviewAction(previewActionPolicy, appComponent.dataSourceProvider.get())
      val removeAction = IssueUseCases.RemoveAction(UiUtils.provideUserIssuesPolicy(appComponent.appModule))
      val autoOpen = appComponent.dataSourceProvider.get()
      // Combines the shared AppContentRepository with the shared IssuesRepository. IssueByIdFinder
      // and AccessibleIssues read that same repository.
      val swimlaneIssues = IssueUseCases.SwimlaneIssues(appComponent.helperProvider.get(), appComponent.repositoryProvider.get())
      val issueByIdFinder = IssueUseCases.IssueByIdFinder(appComponent.repositoryProvider.get())
      val accessibleIssues = IssueUseCases.AccessibleIssues(appComponent.repositoryProvider.get())
      return IssueUseCases(loadCover, stateDeterminer, clickHandler, previewAction, removeAction, autoOpen,
          swimlaneIssues, issueByIdFinder, accessibleIssues)
    }

    // A new GroupUseCases per call, over the shared IssuesRepository.
    internal fun groupUseCases(component: ViewModelComponentImpl): GroupUseCases =
        GroupUseCases(GroupUseCases.GetGroupById(component.appComponent.repositoryProvider.get()))

    // GetAllBookmarks and BookmarkRemover share one cached BookmarksRepository. The click handler
    // and the opener each get the issue action policy from a separate UiUtils call, and the opener
    // also gets the shared AutoOpen.
    internal fun bookmarkUseCases(component: ViewModelComponentImpl): BookmarkUseCases {
      val appComponent = component.appComponent
      val getAllBookmarks = BookmarkUseCases.GetAllBookmarks(appComponent.readingProvider.get())
      val imagesPolicy = App.get().imagesPolicy as DKImagesPolicy
      val loadCover = BookmarkUseCases.LoadCover(imagesPolicy)
      val clickHandler = BookmarkUseCases.BookmarkClickHandler(UiUtils.provideIssueActionPolicy(appComponent.appModule))
      val remover = BookmarkUseCases.BookmarkRemover(appComponent.readingProvider.get())
      val issueActionPolicy = UiUtils.provideIssueActionPolicy(appComponent.appModule)
      val opener = BookmarkUseCases.BookmarkOpener(issueActionPolicy, appComponent.dataSourceProvider.get())
      return BookmarkUseCases(getAllBookmarks, loadCover, clickHandler, remover, opener)
    }

    // The manager receives the application, the shared NavigationManager and the "appSettings"
    // preferences that BaseApp also holds. Each call builds a new manager, so MainViewModel and
    // PaywallViewModel each hold their own.
    internal fun pushPopupManager(component: ViewModelComponentImpl): PushPopupManager =
        PushPopupManager(dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.appComponent.contextModule),
            component.appComponent.settingsProvider.get(), component.appComponent.sharedPreferencesProvider.get())

    // Calls overviewHelper(), so SettingsViewModel, which also takes ExternalAboUseCases directly,
    // ends up with two separate ExternalAboUseCases instances.
    internal fun feedbackSender(component: ViewModelComponentImpl): FeedbackSender {
      val appComponent = component.appComponent
      val application = dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponent.contextModule)
      // Instance parameters and the localization policy are read from App on every call; nothing
      // here caches them.
      val instanceParams = App.get().p4pInstanceParams()
      val localizationPolicy = App.get().localizationPolicy
      val accessPolicy = UiUtils.provideAccessPolicy(appComponent.appModule)
      val navigationManager = appComponent.settingsProvider.get()
      val externalAboUseCases = component.overviewHelper()
      return FeedbackSender(application, instanceParams, localizationPolicy, accessPolicy, navigationManager, externalAboUseCases)
    }

    // GetAboProducts and LoadPriceUseCase take no dependencies. Only PurchaseUseCase needs the
    // access and user-issues policies plus the shared AutoOpen.
    internal fun aboUseCases(component: ViewModelComponentImpl): AboUseCases =
        AboUseCases(AboUseCases.GetAboProducts(),
            AboUseCases.PurchaseUseCase(UiUtils.provideAccessPolicy(component.appComponent.appModule),
                UiUtils.provideUserIssuesPolicy(component.appComponent.appModule),
                component.appComponent.dataSourceProvider.get()),
            AboUseCases.LoadPriceUseCase())

    // GetBundleFor combines the shared BundlesRepository with IssuesRepository. BuyBundle takes
    // the same two policies that PurchaseUseCase does.
    internal fun bundleUseCases(component: ViewModelComponentImpl): BundleUseCases =
        BundleUseCases(BundleUseCases.GetBundleFor(component.appComponent.subscriptionProvider.get(),
            component.appComponent.repositoryProvider.get()),
            BundleUseCases.BuyBundle(UiUtils.provideAccessPolicy(component.appComponent.appModule),
                UiUtils.provideUserIssuesPolicy(component.appComponent.appModule)),
            BundleUseCases.LoadPrice())

    // CouponRedemption here and RestorePurchases below each wrap an access policy obtained from a
    // separate UiUtils call.
    internal fun couponRedemption(component: ViewModelComponentImpl): CouponRedemption =
        CouponRedemption(UiUtils.provideAccessPolicy(component.appComponent.appModule))

    internal fun restorePurchases(component: ViewModelComponentImpl): RestorePurchases =
        RestorePurchases(UiUtils.provideAccessPolicy(component.appComponent.appModule))
  }

  /** Creates the view model selected by [id]. */
  private class SwitchingProvider<T>(
    private val appComponent: AppComponentImpl,
    retainedComponentImpl: RetainedComponentImpl,
    private val viewModelComponentImpl: ViewModelComponentImpl,
    private val id: Int
  ) : javax.inject.Provider<T> {
    /**
     * Each call constructs a new view model and new use-case sets from the companion helpers. Only
     * the objects taken from appComponent providers are shared across view models and across
     * calls.
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(): T {
      when (id) {
        0 -> {
          return BoardingViewModel(boardingActions(viewModelComponentImpl)) as T
        }

        1 -> {
          // BooksViewModel and MagazinesViewModel (id 5) share the single cached
          // UsedSpaceCalculator.
          return BooksViewModel(epubUseCases(viewModelComponentImpl), issueUseCases(viewModelComponentImpl), appComponent.storeProvider.get()) as T
        }

        2 -> {
          return KioskViewModel(appComponent.settingsProvider.get(), issueUseCases(viewModelComponentImpl)) as T
        }

        3 -> {
          // LoginViewModel gets its own ExternalAboUseCases and BoardingActions, separate from
          // those of any other view model.
          return LoginViewModel(appComponent.helperProvider.get(), viewModelComponentImpl.overviewHelper(), boardingActions(viewModelComponentImpl), appComponent.settingsProvider.get()) as T
        }

        4 -> {
          // One of three view models given this component's SavedStateHandle. Its GroupUseCases
          // and IssueUseCases both read the same IssuesRepository.
          return MagazineOverviewViewModel(appComponent.settingsProvider.get(), groupUseCases(viewModelComponentImpl), issueUseCases(viewModelComponentImpl), viewModelComponentImpl.savedStateHandle) as T
        }

        5 -> {
          return MagazinesViewModel(bookmarkUseCases(viewModelComponentImpl), issueUseCases(viewModelComponentImpl), appComponent.storeProvider.get()) as T
        }

        6 -> {
          // MainViewModel, SplashViewModel and BoardingActions share one AppInitRepository, so
          // whichever of them resolves it first causes it to be built.
          return MainViewModel(pushPopupManager(viewModelComponentImpl), feedbackSender(viewModelComponentImpl), appComponent.policyProvider.get(), appComponent.settingsProvider.get()) as T
        }

        7 -> {
          // Builds four use-case sets at once. pushPopupManager gives this view model a manager
          // distinct from MainViewModel's.
          return PaywallViewModel(issueUseCases(viewModelComponentImpl), aboUseCases(viewModelComponentImpl), bundleUseCases(viewModelComponentImpl), pushPopupManager(viewModelComponentImpl), appComponent.settingsProvider.get(), viewModelComponentImpl.savedStateHandle) as T
        }

        8 -> {
          // Takes the cached PushSettingsViewModel and StorageOptionsViewModel instead of building
          // them, so every SettingsViewModel instance holds the same two objects. Its coupon,
          // restore, feedback and ExternalAboUseCases objects are new for each instance.
          return SettingsViewModel(appComponent.notificationProvider.get(), appComponent.helperProvider.get(), appComponent.settingsProvider.get(), appComponent.analyticsProvider.get(), couponRedemption(viewModelComponentImpl), restorePurchases(viewModelComponentImpl), feedbackSender(viewModelComponentImpl), viewModelComponentImpl.overviewHelper(), viewModelComponentImpl.savedStateHandle, UiUtils.provideDispatcher(appComponent.appModule)) as T
        }

        9 -> {
          // Needs only the shared AppInitRepository and NavigationManager.
          return SplashViewModel(appComponent.policyProvider.get(), appComponent.settingsProvider.get()) as T
        }

        else -> throw AssertionError(id)
      }
    }
  }
}
