/*
 * Builds and holds the application-wide object graph: sixteen bindings, each created on first
 * request and then cached for the life of this component. initialize() wraps one SwitchingProvider
 * per binding id in DoubleCheck, so the first get() result is kept and returned on every later
 * call. Each provider's get() reads the sibling providers from this component's fields at call
 * time, so bindings can depend on one another whatever order the fields were assigned in. BaseApp
 * receives its NavigationManager and SharedPreferences through injectBaseApp. The view-model
 * component reads the same cached instances through the internal provider fields. Policies come
 * from appModule via UiUtils or from the App singleton, and the application context comes from
 * contextModule.
 */
package com.obnomex.app

import android.content.Context
import android.content.SharedPreferences
import app.coroutines.AppCoroutines
import app.epub.repository.CloudEpubBookmarksRepository
import app.epub.repository.LocalEpubHighlightsRepository
import app.epub.repository.source.AnnotationSource
import app.epub.repository.source.EpubBookSource
import app.ui.util.UiUtils
import app.ui.util.provideAccessPolicy
import app.ui.util.provideIssueActionPolicy
import app.ui.util.provideUserIssuesPolicy
import com.obnomex.app.engine.policies.DKAppInitPolicy
import com.obnomex.app.search.TmgsArticleHandler
import com.obnomex.app.misc.Marker
import com.obnomex.app.misc.Sentinel
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.app.repository.AppContentRepository
import com.obnomex.app.repository.AppInitRepository
import com.obnomex.app.repository.BookmarksRepository
import com.obnomex.app.repository.BundlesRepository
import com.obnomex.app.repository.CurrentAboRepository
import com.obnomex.app.repository.IssuesRepository
import com.obnomex.app.repository.PushSettingsViewModel
import com.obnomex.app.repository.StorageOptionsViewModel
import com.obnomex.app.usecases.AutoArticleOpenUseCase
import com.obnomex.app.usecases.IssueUseCases
import com.obnomex.app.usecases.account.UsedSpaceCalculator
import com.obnomex.p4p.core.App
import com.obnomex.p4p.policies.bookmarks.cloud.CloudBookmarksPolicy
import java.util.Collections
import kotlinx.coroutines.CoroutineScope

internal class AppComponentImpl(
    internal val appModule: Marker,
    @JvmField internal val contextModule: dagger.hilt.android.internal.modules.ApplicationContextModule,
    private val coreModule: Sentinel,
    holder: ModuleHolder?
) : App_HiltComponents.SingletonC() {
  /**
   * Holds the NavigationManager binding (id 0), one instance shared by BaseApp and every view
   * model that takes a NavigationManager.
   */
  internal lateinit var settingsProvider: javax.inject.Provider<NavigationManager>

  /**
   * One coroutine scope (id 6), shared by AutoArticleOpenUseCase, IssuesRepository,
   * UsedSpaceCalculator, BookmarksRepository and BundlesRepository.
   */
  private lateinit var executorProvider: javax.inject.Provider<CoroutineScope>

  /**
   * Preferences from the private "appSettings" file (id 1), shared by BaseApp, AppInitRepository
   * and PushPopupManager.
   */
  internal lateinit var sharedPreferencesProvider: javax.inject.Provider<SharedPreferences>

  /**
   * TmgsArticleHandler (id 5); it is read only while building AppInitRepository.
   */
  private lateinit var userPolicyProvider: javax.inject.Provider<TmgsArticleHandler>

  /**
   * AppInitRepository (id 4). Its first get() also creates the article handler and, through that
   * handler, the coroutine scope if neither exists yet.
   */
  internal lateinit var policyProvider: javax.inject.Provider<AppInitRepository>

  /**
   * One IssueUseCases.AutoOpen (id 7), shared by every use-case set that opens or previews issues.
   */
  internal lateinit var dataSourceProvider: javax.inject.Provider<IssueUseCases.AutoOpen>

  /**
   * IssuesRepository (id 8), which holds the shared scope and a dispatcher from appModule.
   */
  internal lateinit var repositoryProvider: javax.inject.Provider<IssuesRepository>

  internal lateinit var helperProvider: javax.inject.Provider<AppContentRepository>

  /**
   * UsedSpaceCalculator (id 10), one instance shared by the books and magazines view models.
   */
  internal lateinit var storeProvider: javax.inject.Provider<UsedSpaceCalculator>

  internal lateinit var bookmarkProvider: javax.inject.Provider<CurrentAboRepository>

  internal lateinit var readingProvider: javax.inject.Provider<BookmarksRepository>

  internal lateinit var subscriptionProvider: javax.inject.Provider<BundlesRepository>

  /**
   * PushSettingsViewModel (id 14) and StorageOptionsViewModel (id 15, next field) are cached here,
   * so each has one instance for the whole app component.
   */
  internal lateinit var notificationProvider: javax.inject.Provider<PushSettingsViewModel>

  internal lateinit var analyticsProvider: javax.inject.Provider<StorageOptionsViewModel>

  /**
   * The EpubBookSource binding is a CloudEpubBookmarksRepository (id 2), and the AnnotationSource
   * binding below is a LocalEpubHighlightsRepository (id 3).
   */
  internal lateinit var deviceInfoProvider: javax.inject.Provider<EpubBookSource>

  internal lateinit var deviceInfoServiceProvider: javax.inject.Provider<AnnotationSource>

  /**
   * Must stay above the init block, because initializers and init blocks run top to bottom. If
   * this were declared later, initialize() would hand null to every SwitchingProvider.
   */
  private val self: AppComponentImpl = this

  init {
    initialize()
  }

  /**
   * No flags are contributed, so callers get an immutable empty set.
   */
  override fun getDefaultFlags(): Set<Boolean> = Collections.emptySet()

  /**
   * Both values come from cached providers, so BaseApp shares these exact instances with every
   * other consumer in this graph.
   */
  override fun injectBaseApp(app: BaseApp) {
    app.appNavigator = settingsProvider.get()
    app.sharedPreferences = sharedPreferencesProvider.get()
  }

  /**
   * Each call returns a new builder that is given this component.
   */
  override fun newSubcomponentBuilder(): dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder = RetainedComponentBuilderImpl(self, null)

  /**
   * Only assigns providers, and nothing is constructed until a get() call. Each id must match the
   * branch in SwitchingProvider.get() that builds the field's declared type, because a wrong
   * pairing only fails later, at the unchecked cast's consumer.
   */
  private fun initialize() {
    this.settingsProvider = dagger.internal.DoubleCheck.provider(SwitchingProvider(self, 0))
    this.sharedPreferencesProvider = dagger.internal.DoubleCheck.provider(SwitchingProvider(self, 1))
    this.deviceInfoProvider = dagger.internal.DoubleCheck.provider(SwitchingProvider(self, 2))
    this.deviceInfoServiceProvider = dagger.internal.DoubleCheck.provider(SwitchingProvider(self, 3))
    this.executorProvider = dagger.internal.DoubleCheck.provider(SwitchingProvider(self, 6))
    this.userPolicyProvider = dagger.internal.DoubleCheck.provider(SwitchingProvider(self, 5))
    this.policyProvider = dagger.internal.DoubleCheck.provider(SwitchingProvider(self, 4))
    this.dataSourceProvider = dagger.internal.DoubleCheck.provider(SwitchingProvider(self, 7))
    this.repositoryProvider = dagger.internal.DoubleCheck.provider(SwitchingProvider(self, 8))
    this.helperProvider = dagger.internal.DoubleCheck.provider(SwitchingProvider(self, 9))
    this.storeProvider = dagger.internal.DoubleCheck.provider(SwitchingProvider(self, 10))
    this.bookmarkProvider = dagger.internal.DoubleCheck.provider(SwitchingProvider(self, 11))
    this.readingProvider = dagger.internal.DoubleCheck.provider(SwitchingProvider(self, 12))
    this.subscriptionProvider = dagger.internal.DoubleCheck.provider(SwitchingProvider(self, 13))
    this.notificationProvider = dagger.internal.DoubleCheck.provider(SwitchingProvider(self, 14))
    this.analyticsProvider = dagger.internal.DoubleCheck.provider(SwitchingProvider(self, 15))
  }

  companion object {
    /**
     * Not cached: each call builds a new AutoArticleOpenUseCase, though the scope it receives is
     * the shared one from executorProvider.
     */
    internal fun autoArticleOpenUseCase(component: AppComponentImpl): AutoArticleOpenUseCase =
        AutoArticleOpenUseCase(UiUtils.provideIssueActionPolicy(component.appModule), component.executorProvider.get())
  }

  /** Creates the binding selected by [id]. */
  private class SwitchingProvider<T>(
    private val component: AppComponentImpl,
    private val id: Int
  ) : javax.inject.Provider<T> {
    /**
     * Builds a new object for id on each call. Caching comes only from the DoubleCheck wrapper
     * applied in initialize().
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(): T {
      // Ids 0 to 15 each map to one binding. Any other id throws an AssertionError that carries
      // the id.
      when (id) {
        0 -> {
          return NavigationManager() as T
        }

        1 -> {
          val application = dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.contextModule)
          // Opens the private "appSettings" file. Because of DoubleCheck, this runs once, and all
          // later requests get the same instance.
          return application.getSharedPreferences("appSettings", Context.MODE_PRIVATE) as T
        }

        2 -> {
          return CloudEpubBookmarksRepository() as T
        }

        3 -> {
          val application = dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.contextModule)
          return LocalEpubHighlightsRepository(application) as T
        }

        4 -> {
          // Throws ClassCastException unless App's appInitPolicy is a DKAppInitPolicy.
          val appInitPolicy = App.get().appInitPolicy as DKAppInitPolicy
          val networkPolicy = App.get().networkPolicy
          val accessPolicy = UiUtils.provideAccessPolicy(component.appModule)
          val userIdPolicy = App.get().userIdPolicy
          // Resolving id 4 chains: this call builds id 5 if it is not yet cached. Building id 5
          // calls autoArticleOpenUseCase, which resolves id 6. So the first AppInitRepository
          // request can create all three.
          val articleHandler = component.userPolicyProvider.get()
          val preferences = component.sharedPreferencesProvider.get()
          return AppInitRepository(appInitPolicy, networkPolicy, accessPolicy, userIdPolicy, articleHandler, preferences) as T
        }

        5 -> {
          val issueActionPolicy = UiUtils.provideIssueActionPolicy(component.appModule)
          val networkPolicy = App.get().networkPolicy
          val autoArticleOpenUseCase = autoArticleOpenUseCase(component)
          return TmgsArticleHandler(issueActionPolicy, networkPolicy, autoArticleOpenUseCase) as T
        }

        6 -> {
          // Runs once because of DoubleCheck, and every scope consumer above shares the result.
          return AppCoroutines.createScope() as T
        }

        7 -> {
          return IssueUseCases.AutoOpen(UiUtils.provideIssueActionPolicy(component.appModule)) as T
        }

        8 -> {
          return IssuesRepository(component.executorProvider.get(), UiUtils.provideDispatcher(component.appModule)) as T
        }

        9 -> {
          return AppContentRepository() as T
        }

        10 -> {
          return UsedSpaceCalculator(UiUtils.provideUserIssuesPolicy(component.appModule), component.executorProvider.get(), UiUtils.provideDispatcher(component.appModule)) as T
        }

        11 -> {
          return CurrentAboRepository(UiUtils.provideAccessPolicy(component.appModule)) as T
        }

        12 -> {
          return BookmarksRepository(CloudBookmarksPolicy.get(), component.executorProvider.get(), UiUtils.provideDispatcher(component.appModule)) as T
        }

        13 -> {
          return BundlesRepository(component.executorProvider.get(), UiUtils.provideDispatcher(component.appModule)) as T
        }

        14 -> {
          return PushSettingsViewModel() as T
        }

        15 -> {
          return StorageOptionsViewModel() as T
        }

        else -> throw AssertionError(id)
      }
    }
  }
}
