package com.obnomex.p4p.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;

import com.obnomex.p4p.policies.images.glide.GlideImagePolicy;
import com.obnomex.p4p.policies.localization.LocalizationPolicy;
import com.obnomex.p4p.policies.network.NetworkPolicy;
import com.obnomex.p4p.policies.userid.UserIdPolicy;
import com.obnomex.p4p.push.PushManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import app.core.lib.dialogs.DialogManager;
import lib.platform.core.policies.access.AccessPolicy;
import lib.platform.core.policies.init.InitPolicy;
import lib.platform.core.policies.issues.BookmarkOpenPolicy;
import lib.platform.core.policies.notifications.NotificationPolicy;
import lib.reader.base.model.issues.storage.local.LocalIssueStore;
import lib.kiosk.core.service.user.UserIssuesPolicy;
import lib.reader.core.policy.factory.CacheFactory;
import shared.lib.app.services.storage.StorageManager;

/**
 * The application core: the app subclass hands it its policies through the create* methods; it
 * keeps them, the app state of the last init, the current activity, the settings file and the
 * app-wide helpers, and runs the app init (see InitPolicy) when the application is created.
 */
public abstract class App extends Application {
    private static App instance;

    private AppConfigProvider appConfig;
    private AccessPolicy accessPolicy;
    private InitPolicy appInitPolicy;
    private GlideImagePolicy imagesPolicy;
    private BookmarkOpenPolicy issueActionPolicy;
    private NotificationPolicy notificationPolicy;
    private CacheFactory cacheFactory;
    private NetworkPolicy networkPolicy;
    private UserIdPolicy userIdPolicy;
    private LocalizationPolicy localizationPolicy;
    private DialogManager dialogManager;
    private ScheduledExecutorService scheduledExecutor;
    private volatile ViewState viewState;
    private P4PBaseActivity currentActivity;
    private LocalIssueStore downloadManager;
    private java.io.File downloadManagerRoot;
    private UserIssuesPolicy userIssuesPolicy;
    private HttpRequests httpRequests;
    private ActionGuard actionGuard;
    private PushManager pushManager;
    private StorageManager storageManager;

    protected App() {
        instance = this;
    }

    public static App get() {
        return instance;
    }

    public static App getInstance() {
        return instance;
    }

    public static App i() {
        return instance;
    }

    public static App appCtx() {
        return instance;
    }

    /** Called first in onCreate, before any policy is created. */
    protected void initInjection() {
    }

    protected abstract AccessPolicy createDataSource();

    protected abstract AppConfigProvider createAppConfig();

    protected abstract InitPolicy createAnalytics();

    protected abstract GlideImagePolicy createStorage();

    protected abstract BookmarkOpenPolicy createNavigator();

    protected abstract NotificationPolicy createNetworkClient();

    protected abstract CacheFactory createCacheFactory();

    /** The full version text shown to the user. */
    public abstract String getAppVersion();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initInjection();
        registerActivityLifecycleCallbacks(new ActivityTracker());
        appConfig = createAppConfig();
        networkPolicy = new NetworkPolicy(this);
        userIdPolicy = new UserIdPolicy(getPrefs());
        localizationPolicy = new LocalizationPolicy();
        accessPolicy = createDataSource();
        imagesPolicy = createStorage();
        issueActionPolicy = createNavigator();
        notificationPolicy = createNetworkClient();
        cacheFactory = createCacheFactory();
        appInitPolicy = createAnalytics();
        appInitPolicy.start(this);
    }

    public AppConfigProvider getAppConfig() {
        return appConfig;
    }

    public AccessPolicy getAccessPolicy() {
        return accessPolicy;
    }

    /** The access policy under the name the auto-download service uses. */
    public AccessPolicy getAccessManager() {
        return accessPolicy;
    }

    /** The app's build settings under the name the auto-download service uses. */
    public AppConfigProvider getConfig() {
        return appConfig;
    }

    /** The app init, which also refreshes the user's data (onUserDataRefreshRequest). */
    public InitPolicy getUserDataManager() {
        return appInitPolicy;
    }

    public InitPolicy getAppInitPolicy() {
        return appInitPolicy;
    }

    public GlideImagePolicy getImagesPolicy() {
        return imagesPolicy;
    }

    public BookmarkOpenPolicy getIssueActionPolicy() {
        return issueActionPolicy;
    }

    public NotificationPolicy getNotificationPolicy() {
        return notificationPolicy;
    }

    public CacheFactory getCacheFactory() {
        return cacheFactory;
    }

    public NetworkPolicy getNetworkPolicy() {
        return networkPolicy;
    }

    public NetworkPolicy getNetworkMonitor() {
        return networkPolicy;
    }

    public UserIdPolicy getUserIdPolicy() {
        return userIdPolicy;
    }

    public LocalizationPolicy getLocalizationPolicy() {
        return localizationPolicy;
    }

    /** The state of the last finished app init (config and data sources), null before. */
    public ViewState getViewState() {
        return viewState;
    }

    public ViewState getAppState() {
        return viewState;
    }

    public ViewState getState() {
        return viewState;
    }

    public void setViewState(ViewState state) {
        viewState = state;
    }

    /** The app data of the last init (config, catalog ...), null before the first init. */
    public ViewState getCoreData() {
        return viewState;
    }

    /** The data of the last init (config, catalog: getCatalog()), null before the first init. */
    public ViewState getDataManager() {
        return viewState;
    }

    /** The issues on the device and their downloads. */
    public synchronized LocalIssueStore getDownloadManager() {
        java.io.File root = getStorageManager().getIssuesDir(); // moves with the primary storage
        if (downloadManager == null || !root.equals(downloadManagerRoot)) {
            downloadManager = new LocalIssueStore(root);
            downloadManagerRoot = root;
        }
        return downloadManager;
    }

    /** The issues the user got onto the device. */
    public synchronized UserIssuesPolicy getUserIssuesPolicy() {
        if (userIssuesPolicy == null) userIssuesPolicy = new UserIssuesPolicy(this);
        return userIssuesPolicy;
    }

    /** The activity in front (or last in front), null when none is alive. */
    public P4PBaseActivity getCurrentActivity() {
        return currentActivity;
    }

    public P4PBaseActivity p() {
        return currentActivity;
    }

    /** The app's settings file. */
    public SharedPreferences getPrefs() {
        return getSharedPreferences("appSettings", Context.MODE_PRIVATE);
    }

    public synchronized DialogManager getDialogManager() {
        if (dialogManager == null) dialogManager = new DialogManager(this);
        return dialogManager;
    }

    /** The dialogs of popups (the push-setup popup after the first payment). */
    public DialogManager getPopupFactory() {
        return getDialogManager();
    }

    public DialogManager getDialogs() {
        return getDialogManager();
    }

    public DialogManager getDialogHelper() {
        return getDialogManager();
    }

    /** Plain HTTP requests (OkHttp) to the app's servers. */
    public synchronized HttpRequests getHttpRequests() {
        if (httpRequests == null) httpRequests = new HttpRequests();
        return httpRequests;
    }

    public synchronized ScheduledExecutorService getScheduledExecutor() {
        if (scheduledExecutor == null) scheduledExecutor = Executors.newScheduledThreadPool(2);
        return scheduledExecutor;
    }

    /** Lets a server action of the user run only while the device is online (else says so). */
    public synchronized ActionGuard getActionGuard() {
        if (actionGuard == null) actionGuard = new ActionGuard(this);
        return actionGuard;
    }

    /** Push messages of this device (on or off at app level). */
    public synchronized PushManager getPushManager() {
        if (pushManager == null) pushManager = new PushManager(this);
        return pushManager;
    }

    /** Where the app keeps its downloaded issues (internal storage or a memory card). */
    public synchronized StorageManager getStorageManager() {
        if (storageManager == null) storageManager = new StorageManager(this);
        return storageManager;
    }

    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo(this);
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public P4PInstanceParams p4pInstanceParams() {
        return new P4PInstanceParams(getString(getApplicationInfo().labelRes), getAppVersion(), String.valueOf(getVersion().getVersionCode()));
    }

    /** Version name and code of the installed package. */
    public BuildInfo getVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return new BuildInfo(info.versionName, info.versionCode);
        } catch (Exception e) {
            return new BuildInfo(null, 0);
        }
    }

    /** Name and code of the app build. */
    public static final class BuildInfo {
        private final String versionName;
        private final int versionCode;

        BuildInfo(String versionName, int versionCode) {
            this.versionName = versionName;
            this.versionCode = versionCode;
        }

        public String versionName() {
            return versionName;
        }

        public int getVersionCode() {
            return versionCode;
        }
    }

    private final class ActivityTracker implements ActivityLifecycleCallbacks {
        private void track(Activity activity) {
            if (activity instanceof P4PBaseActivity && !activity.isFinishing()) currentActivity = (P4PBaseActivity) activity;
        }

        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { track(activity); }
        @Override public void onActivityStarted(Activity activity) { track(activity); }
        @Override public void onActivityResumed(Activity activity) { track(activity); }
        @Override public void onActivityPaused(Activity activity) { }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) {
            if (currentActivity == activity) currentActivity = null;
        }
    }
}
