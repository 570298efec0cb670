package lib.platform.core.policies.init;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obnomex.events.EventBus;
import com.obnomex.p4p.core.App;
import com.obnomex.p4p.core.AppConfigProvider;
import com.obnomex.p4p.core.DataSource;
import com.obnomex.p4p.core.ViewState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.config.AppConfig;

/**
 * The app init. On start: when an earlier init left a cache, the cached config and data sources
 * are read first (fast init) and announced, then onFastInitDone runs; otherwise the full init runs
 * at once. The full init fetches the app config JSON from platform base URL + app data path, hands
 * it to onAppDataLoaded (where the app registers its data sources with addAndLoadDataSourceFor),
 * loads them, and ends with onLoadingDataSourcesDone, whose setInitResult announces the new state
 * ("evAppInitDone" with the ViewState). If the server cannot be reached, the state the app has
 * (cached or of an earlier init) stays and is announced again.
 * isFastInit() is true while the announced state comes from the cache and a full init is still to
 * come.
 */
public class InitPolicy {
    private static final String TAG = "InitPolicy";
    /** Version of the cache format (AppConfig.readFromStream reads it). */
    private static final long CACHE_VERSION = 20971521L;
    private static final String CONFIG_CACHE = "appConfig";

    public static final int STATE_NONE = ViewState.STATE_NONE;
    public static final int STATE_LOADED = ViewState.STATE_LOADED;
    public static final int STATE_LOADED_FROM_CACHE = ViewState.STATE_LOADED_FROM_CACHE;
    public static final int STATE_FAILED = ViewState.STATE_FAILED;

    private final Handler main = new Handler(Looper.getMainLooper());
    private App app;
    private volatile boolean fastInit;
    private boolean fastResultFinal;
    private volatile boolean fullInitRunning;
    private int currentState = STATE_NONE;
    private List<DataSource<DataSource.Content>> succeeded = new ArrayList<>();
    private List<DataSource<DataSource.Content>> failed = new ArrayList<>();
    private boolean loadingFromCache;
    private boolean messagesStarted;

    /** Called by App.onCreate once the policies exist. */
    public final void start(App app) {
        this.app = app;
        onAppCreated();
        if (cacheFile(CONFIG_CACHE).exists()) {
            fastInit = true;
            app.getScheduledExecutor().execute(this::runFastInit);
        } else {
            startFullInit();
        }
    }

    /** The application was created; the app registers its readers and the like here. */
    public void onAppCreated() {
    }

    public boolean isFastInit() {
        return fastInit;
    }

    /** Called on the main thread after the cached state was announced. */
    public void onFastInitDone() {
    }

    /** The app config arrived; register the data sources it names with addAndLoadDataSourceFor. */
    public void onAppDataLoaded(AppConfig appConfig) {
    }

    /** All data sources were loaded (or failed); announce the result with setInitResult. */
    public void onLoadingDataSourcesDone(AppConfig config, List<DataSource<DataSource.Content>> succeeded,
                                         List<DataSource<DataSource.Content>> failed) {
        setInitResult(new ViewState.Builder().setAppConfig(config).setDataSources(succeeded).setState(currentState).build());
    }

    /** The server could not be reached: the state of the last init (from the cache) stays. */
    public void setAppLoadedFromCacheState(String title, String message) {
        currentState = STATE_LOADED_FROM_CACHE;
    }

    /** Shows an in-app message the server sent; the app decides how. */
    public void showInappMessagePopup(Bundle data) {
    }

    public int getCurrentState() {
        return currentState;
    }

    /** Makes [state] the app state and announces it ("evAppInitDone"). */
    public void setInitResult(ViewState state) {
        app.setViewState(state);
        EventBus.post("evAppInitDone", state);
    }

    /**
     * Loads [source] from [url] (from the cache during the fast init) and files it under
     * succeeded or failed. A source without URL fails.
     */
    public void addAndLoadDataSourceFor(String name, DataSource<? extends DataSource.Content> source, String url, Date modified) {
        @SuppressWarnings("unchecked")
        DataSource<DataSource.Content> s = (DataSource<DataSource.Content>) source;
        try {
            s.setOrigin(name, url, modified);
            byte[] bytes = loadingFromCache ? readFile(cacheFile("source-" + name)) : fetch(url);
            s.read(new ByteArrayInputStream(bytes));
            if (!loadingFromCache) writeFile(cacheFile("source-" + name), bytes);
            succeeded.add(s);
        } catch (Throwable t) {
            Log.w(TAG, "data source " + name + " not loaded: " + t);
            failed.add(s);
        }
    }

    /** Loads the user's data (config, catalog, data sources) again: a full init. */
    public void onUserDataRefreshRequest() {
        startFullInit();
    }

    /** Fetches the config and the data sources from the server, on a background thread. */
    public void startFullInit() {
        if (fullInitRunning) return;
        fullInitRunning = true;
        app.getScheduledExecutor().execute(this::runFullInit);
    }

    private void runFastInit() {
        AppConfig config = null;
        try {
            config = new AppConfig();
            try (InputStream in = new FileInputStream(cacheFile(CONFIG_CACHE))) {
                DataInputStream data = new DataInputStream(in);
                config.readFromStream(data.readLong(), data);
            }
            currentState = STATE_LOADED_FROM_CACHE;
            loadSources(config, true);
        } catch (Throwable t) {
            Log.w(TAG, "cache not readable: " + t);
            config = null;
        }
        final AppConfig cached = config;
        main.post(() -> {
            if (cached == null) {
                fastInit = false;
                startFullInit();
                return;
            }
            // offline, the cached state is final (no other state will be announced)
            fastResultFinal = !app.getNetworkPolicy().isOnline();
            deliver(cached);
            onFastInitDone();
        });
    }

    private void runFullInit() {
        AppConfig config;
        try {
            AppConfigProvider provider = app.getAppConfig();
            byte[] json = fetch(provider.getPlatformBaseUrl() + provider.getAppDataUrlPath());
            config = new AppConfig();
            config.setJson(new String(json, StandardCharsets.UTF_8));
            ByteArrayOutputStream cache = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(cache);
            out.writeLong(CACHE_VERSION);
            config.writeToStream(out);
            out.flush();
            writeFile(cacheFile(CONFIG_CACHE), cache.toByteArray());
            currentState = STATE_LOADED;
            loadSources(config, false);
        } catch (Throwable t) {
            Log.w(TAG, "app config not loaded: " + t);
            main.post(this::fullInitFailed);
            return;
        }
        final AppConfig loaded = config;
        main.post(() -> {
            fastInit = false;
            fullInitRunning = false;
            deliver(loaded);
            // the init has ended: the in-app messages of this device, once a run
            if (!messagesStarted && loaded.getInAppMessage() != null) {
                messagesStarted = true;
                loaded.getInAppMessage().start(this);
            }
        });
    }

    private void fullInitFailed() {
        boolean wasFast = fastInit;
        fastInit = false;
        fullInitRunning = false;
        // the state the app has (cached or of an earlier init) stays
        ViewState last = app.getViewState();
        if (last != null && last.isReady()) {
            setAppLoadedFromCacheState(null, null);
            // announce again unless the cached state of a fast init was taken as final
            if (!wasFast || !fastResultFinal) setInitResult(last);
        } else {
            currentState = STATE_FAILED;
            setInitResult(new ViewState.Builder().setState(STATE_FAILED).build());
        }
    }

    private synchronized void loadSources(AppConfig config, boolean fromCache) {
        succeeded = new ArrayList<>();
        failed = new ArrayList<>();
        loadingFromCache = fromCache;
        try {
            onAppDataLoaded(config);
        } finally {
            loadingFromCache = false;
        }
    }

    private void deliver(AppConfig config) {
        onLoadingDataSourcesDone(config, succeeded, failed);
    }

    private File cacheFile(String name) {
        File dir = new File(app.getFilesDir(), "init-cache");
        dir.mkdirs();
        return new File(dir, name);
    }

    /** GETs [url] (HTTP basic auth when the app config gives a user name). */
    private byte[] fetch(String url) throws IOException {
        if (url == null) throw new IOException("no URL");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        AppConfigProvider provider = app.getAppConfig();
        String user = provider.getHttpUsername();
        if (user != null && !user.isEmpty()) {
            String auth = user + ":" + provider.getHttpPassword();
            connection.setRequestProperty("Authorization", "Basic "
                    + android.util.Base64.encodeToString(auth.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP));
        }
        try {
            if (connection.getResponseCode() != 200) throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readFile(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        }
    }

    private static void writeFile(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
