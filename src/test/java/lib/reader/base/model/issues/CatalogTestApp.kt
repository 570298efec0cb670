package lib.reader.base.model.issues

import android.os.Looper
import app.config.AppConfig
import com.obnomex.app.AppSecrets
import com.obnomex.p4p.core.App
import com.obnomex.p4p.core.AppConfigProvider
import com.obnomex.p4p.policies.images.glide.GlideImagePolicy
import lib.platform.core.data.PdfPlacesSource
import lib.platform.core.policies.access.AccessPolicy
import lib.platform.core.policies.init.InitPolicy
import lib.platform.core.policies.issues.BookmarkOpenPolicy
import lib.platform.core.policies.notifications.NotificationPolicy
import lib.reader.core.policy.factory.DefaultCacheFactory
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import androidx.startup.InitializationProvider
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import stubs.ContentServer
import java.nio.file.Paths
import java.util.concurrent.Executors

/**
 * The core with the catalog: its init loads the config and, as the app's AppInitPolicy does, the
 * catalog data source "p4pPdfPlaces" from the content server.
 */
open class CatalogTestApp : App() {
    override fun createDataSource() = AccessPolicy()
    override fun createAppConfig() = secretsConfig(packageName)
    override fun createAnalytics(): InitPolicy = object : InitPolicy() {
        override fun onAppDataLoaded(appConfig: AppConfig) {
            addAndLoadDataSourceFor("p4pPdfPlaces", PdfPlacesSource(), appConfig.pubPdfPlacesZipUrl, appConfig.pdfPlacesModified)
        }
    }
    override fun createStorage() = GlideImagePolicy()
    override fun createNavigator() = BookmarkOpenPolicy()
    override fun createNetworkClient() = NotificationPolicy()
    override fun createCacheFactory() = DefaultCacheFactory()
    override fun getAppVersion() = "test"

    override fun onCreate() {
        super.onCreate()
        startWorkManager(this)
    }

    companion object {
        /** The content server stand-in of a test class, named by the app setting PLATFORM_BASE_URL_PROD. */
        lateinit var content: ContentServer

        /** Starts [content] on [port] (0: a free one; a restart: the port it had). */
        fun serveContent(port: Int = 0) {
            content = ContentServer.start(port, Paths.get("stubs/data"))
            System.setProperty("PLATFORM_BASE_URL_PROD", content.baseUrl)
        }

        fun stopContent() {
            content.stop()
            System.clearProperty("PLATFORM_BASE_URL_PROD")
        }

        /** The app settings the core reads, from the shipped settings file (as the app's own config reads them). */
        fun secretsConfig(packageName: String): AppConfigProvider {
            AppSecrets.load()
            val s = AppSecrets.get
            return object : AppConfigProvider {
                override fun getGeneralModelPassword() = s.GENERAL_MODEL_PASSWORD
                override fun getHttpPassword() = s.HTTP_PASSWORD
                override fun getCachePassword() = s.CACHE_PASSWORD
                override fun getGooglePublicKey() = s.GOOGLE_PUBLIC_KEY
                override fun getAppPackageName() = packageName
                override fun getApplicationId() = s.APPLICATION_ID
                override fun getAppVersionName() = s.APP_VERSION
                override fun getHttpUsername() = s.HTTP_USERNAME
                override fun getAppDataUrlPath() = s.P4P_APP_DATA_URL_PATH
                override fun getAccessModelPassword() = s.ACCESS_MODEL_PASSWORD
                override fun getUserIdModelPassword() = s.USER_ID_MODEL_PASSWORD
                override fun getPlatformBaseUrl() = s.PLATFORM_BASE_URL_PROD
                override fun isDebug() = false
            }
        }

        /**
         * WorkManager starts with the app, as the manifest's androidx.startup provider starts it on a
         * device (a removed issue's clean-up work runs on it); a fresh one for each test's new app.
         */
        fun startWorkManager(app: android.app.Application) {
            if (WorkManagerImpl.getInstance() == null) Robolectric.setupContentProvider(InitializationProvider::class.java)
            else if (WorkManagerImpl.getInstance()!!.applicationContext !== app)
                WorkManagerImpl.setDelegate(WorkManagerImpl(app, Configuration.Builder().build(), WorkManagerTaskExecutor(Executors.newSingleThreadExecutor())))
        }

        /** Runs the main looper until [condition] holds (10 s at most). */
        fun waitFor(what: String, condition: () -> Boolean) {
            val end = System.currentTimeMillis() + 10_000
            while (!condition()) {
                shadowOf(Looper.getMainLooper()).idle()
                if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
                Thread.sleep(10)
            }
        }
    }
}
