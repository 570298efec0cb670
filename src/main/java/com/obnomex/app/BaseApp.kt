/*
 * Supplies the application's policy objects and configuration through factory overrides on the
 * Hilt-generated base class, which decides when each create method runs. Hilt fills the two
 * injected fields, and the navigator-backed policy reads one of them. The nested config class
 * answers every string getter except the package name from AppSecrets.get, so createAppConfig
 * calls AppSecrets.load() before handing the config out. The version string joins the configured
 * version name with two revision resources.
 */
package com.obnomex.app

import android.content.SharedPreferences
import androidx.annotation.CallSuper
import com.obnomex.app.navigation.NavigationManager
import com.obnomex.app.engine.policies.AppInitPolicy
import com.obnomex.app.engine.policies.CoverImageLoader
import com.obnomex.app.engine.policies.ExternalAboPolicy
import com.obnomex.app.engine.policies.IssueActionHandler
import com.obnomex.app.engine.policies.NotificationIntentFactory
import com.obnomex.p4p.core.AppConfigProvider
import delius.klasing.android.R
import javax.inject.Inject
import lib.platform.core.policies.access.AccessPolicy
import com.obnomex.p4p.policies.images.glide.GlideImagePolicy as CoverImagePolicy
import lib.reader.core.policy.factory.CacheFactory
import lib.reader.core.policy.factory.DefaultCacheFactory
import lib.platform.core.policies.issues.BookmarkOpenPolicy
import lib.platform.core.policies.notifications.NotificationPolicy
import lib.platform.core.policies.init.InitPolicy

class BaseApp : Hilt_BaseApp() {

    /**
     * Used only by createNavigator; being lateinit, reading it before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var appNavigator: NavigationManager

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @CallSuper
    override fun initInjection() {
        super.initInjection()
    }

    final override fun createDataSource(): AccessPolicy {
        return ExternalAboPolicy()
    }

    override fun createAppConfig(): AppConfigProvider {
        // Runs before the config is returned, ahead of any getter below reading AppSecrets.get.
        AppSecrets.load()
        return BaseApp.AppConfig()
    }

    final override fun createAnalytics(): InitPolicy {
        return AppInitPolicy()
    }

    final override fun createStorage(): CoverImagePolicy {
        return CoverImageLoader()
    }

    override fun createNavigator(): BookmarkOpenPolicy {
        // Passes the injected navigator, so this must run after injection has filled appNavigator.
        return IssueActionHandler(appNavigator)
    }

    override fun createNetworkClient(): NotificationPolicy {
        return NotificationIntentFactory()
    }

    override fun createCacheFactory(): CacheFactory {
        return BaseApp.BaseAppFactory()
    }

    final override fun getAppVersion(): String {
        val appRev = getString(R.string.appRev)
        val p4pLibRev = getString(R.string.p4pLibRev)
        // Fills fullAppVersionFormat with four arguments in order: the config's version name,
        // appRev, p4pLibRev and the fixed number 118.
        return getString(R.string.fullAppVersionFormat, getAppConfig().getAppVersionName(), appRev, p4pLibRev, 118)
    }

    public override fun onCreate() {
        super.onCreate()
    }

    /**
     * Serves fixed production settings: the platform URL comes from the PROD entry and isDebug is
     * always false; getAppPackageName alone returns a literal rather than an AppSecrets value.
     */
    private class AppConfig : AppConfigProvider {
        override fun getGeneralModelPassword(): String {
            return AppSecrets.get.GENERAL_MODEL_PASSWORD;
        }

        override fun getHttpPassword(): String {
            return AppSecrets.get.HTTP_PASSWORD;
        }

        override fun getCachePassword(): String {
            return AppSecrets.get.CACHE_PASSWORD;
        }

        override fun getGooglePublicKey(): String {
            return AppSecrets.get.GOOGLE_PUBLIC_KEY;
        }

        override fun getAppPackageName(): String {
            return "example.reader.android";
        }

        override fun getApplicationId(): String {
            return AppSecrets.get.APPLICATION_ID;
        }

        override fun getAppVersionName(): String {
            return AppSecrets.get.APP_VERSION;
        }

        override fun getHttpUsername(): String {
            return AppSecrets.get.HTTP_USERNAME;
        }

        override fun getAppDataUrlPath(): String {
            return AppSecrets.get.P4P_APP_DATA_URL_PATH;
        }

        override fun getAccessModelPassword(): String {
            return AppSecrets.get.ACCESS_MODEL_PASSWORD;
        }

        override fun getUserIdModelPassword(): String {
            return AppSecrets.get.USER_ID_MODEL_PASSWORD;
        }

        override fun getPlatformBaseUrl(): String {
            return AppSecrets.get.PLATFORM_BASE_URL_PROD;
        }

        override fun isDebug(): Boolean {
            return false;
        }
    }

    /**
     * Keeps DefaultCacheFactory's behaviour unchanged and exists to be returned from
     * createCacheFactory.
     */
    private class BaseAppFactory : DefaultCacheFactory()

}
