/*
 * Runs a foreground Android service that downloads queued issues after a push or another trigger.
 * The static init() appends a DownloadAction to a shared static queue and starts the service with
 * ACTION_INIT. onStartCommand then takes a wake lock, goes into the foreground, waits up to about
 * 30 seconds for a suitable network and requests a user-data refresh. When "evAppInitDone"
 * arrives, uiEvent starts each queued action whose app state is ready and moves it into the
 * running set. Each action's DownloadTask follows issue-dir events and PPD decode callbacks, keeps
 * one progress value per document, and reports through updateDownloadProgress, which posts
 * progress or finished notifications. The service stops itself once the queue and the running set
 * are empty and the local issue store is idle; this is checked on store events, on each finished
 * action and every 30 seconds.
 */
package com.obnomex.p4p.autodownload;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import android.app.PendingIntent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.config.Issue;

import lib.reader.base.model.issues.IssueDir;
import lib.reader.base.model.issues.IssueDirEvent;
import lib.reader.base.model.issues.storage.local.LocalIssueStore;

import com.obnomex.events.EventListener;
import com.obnomex.events.EventBus;
import com.obnomex.p4p.core.App;
import com.obnomex.p4p.core.P4PAsyncTask;
import com.obnomex.p4p.core.ViewState;
import com.obnomex.pdf.PdfPPDService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import delius.klasing.android.R;

/**
 * Service that initializes the app and auto-downloads the specified items
 */
public class AutoDownloadService extends Service implements EventListener {

    public static final boolean FLOG = true;
    public static final String TAG = "AutoDownloadService";
    /**
     * init() sets this extra to the current time on every init intent, so each request carries its
     * own timestamp.
     */
    public static final String EXTRA_REQ_TIMESTAMP = "com.obnomex.p4p.AutoDownloadService.ReqTimestamp";
    public static final String PREF_ALLOW_MOBILE_NETWORK = "prefAutoDownloadAllowMobileNetwork";
    public static final String PREF_IS_ENABLED = "prefAutoDownloadEnabled";
    /**
     * init() writes the current time under this key each time it queues an action, while it holds
     * the queue lock.
     */
    public static final String PREF_LAST_ACTION_TIMESTAMP_MILLIS = "prefAutoDownloadLastActionTsMillis";
    public static final String ACTION_DISABLE = "com.obnomex.p4p.AutoDownloadService.DISABLE";
    public static final String ACTION_INIT = "com.obnomex.p4p.AutoDownloadService.RUN_INIT";
    public static final int MAX_SUSEQUENT_INIT_APP_COUNT = 10;
    public static final int SUSEQUENT_INIT_APP_DELAY = 30 * 1000; //30 sec
    public static final long consumeNewIssuePushesTimeMillis = 8 * 60 * 60 * 1000L; // 8 hours

    /**
     * isAutoDownloadTriggerPush looks for these substrings in the push action. The action must
     * contain "download" and at least one of the two id keys.
     */
    public static final String ACTION_DOWNLOAD = "download";
    public static final String ACTION_DOWNLOAD_GROUP_IDS = "pdfPlaceIds";
    public static final String ACTION_DOWNLOAD_PDF_IDS = "pdfDocumentIds";


    /**
     * The foreground notification and every later progress, finished and no-network notification
     * use this one id, so each replaces the one before it in the status bar.
     */
    private static final int FOREGROUND_MODE_NOTIFICATION_ID = 1;
    /**
     * Each document counts from 0 to 1000. A value of -1 marks an error or missing access, and
     * updateDownloadProgress counts it as finished.
     */
    private static final int MAX_PROGRESS = 1000;

    protected NotificationChannel mChannel;
    /**
     * Set in onCreate and cleared in onDestroy and shutDown. Both uiEvent handlers ignore events
     * while it is false and return it as their result.
     */
    protected boolean mIsCreated;
    protected int mInitAppCallsLeft = MAX_SUSEQUENT_INIT_APP_COUNT;

    /**
     * Static so that init() can queue actions before the service instance exists. Every access
     * synchronizes on the list itself, because init(), uiEvent and the stop check can run on
     * different threads.
     */
    protected static LinkedList<DownloadAction> mActionQueue = new LinkedList<>();
    /**
     * Holds actions whose task has been started. updateDownloadProgress removes an action once all
     * of its documents count as done. An empty set is one of the conditions for shutting down.
     */
    protected Set<DownloadAction> mCurrRunningActions = Collections.synchronizedSet(new HashSet<DownloadAction>());
    /**
     * Handle of the 30-second periodic stop check. It is replaced on each start and cancelled on
     * ACTION_DISABLE and in onDestroy.
     */
    ScheduledFuture<?> mCyclicStopConditionsCheckScheduledFuture;
    /**
     * A partial wake lock, taken on ACTION_INIT and held until onDestroy releases it or its
     * 10-minute timeout expires.
     */
    protected PowerManager.WakeLock mWakeLock;

    @Override
    public IBinder onBind(Intent intent) {
        // A started-only service: binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From here on, store updates trigger a stop-condition check through uiEvent.
        mIsCreated = true;
        // store events re-check whether the work is done (uiEvent)
        EventBus.register("evIssueDirUpdate", this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsCreated = false;
        // Releasing the wake lock and cancelling the periodic check here keeps neither alive after
        // the service is gone.
        releaseWakeLock();
        stopCyclicStopConditionsCheck();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Android can restart a sticky service with a null intent. That case, and an intent
        // without an action, does nothing and does not ask to be restarted again.
        if (intent == null || intent.getAction() == null) {
            // nothing to do
        } else {
            // ACTION_INIT is only handled while auto-download is enabled. When it is disabled, the
            // intent falls into the else branch, which only acts on ACTION_DISABLE, and the method
            // returns START_NOT_STICKY.
            if (isEnabled() && intent.getAction().equals(ACTION_INIT)) {
                //init app
                requestWakeLock();

                // The queue is read under its lock only to learn whether there is work. An intent
                // that arrives after earlier intents have already started every action returns
                // without going into the foreground.
                int currActionCount = 0;
                synchronized (mActionQueue) {
                    currActionCount = mActionQueue.size();
                }

                if (currActionCount == 0) {
                    return START_NOT_STICKY;
                }

                //show indicator
                Notification notification = createAutoDownloadInitializingNotification();
                // A subclass may return no notification, in which case startForeground is skipped.
                if (notification != null) {
                    startForeground(FOREGROUND_MODE_NOTIFICATION_ID, notification);
                }
                // The service registers for "evAppInitDone" before requesting the refresh, so it
                // cannot miss the event that the refresh produces and that starts the queued
                // actions.
                if (hasProperNetwork()) {
                    EventBus.register("evAppInitDone", this);
                    App.get().getUserDataManager().onUserDataRefreshRequest();
                    startCyclicStopConditionsCheck();
                } else {
                    // has no proper network -> wait for it

                    App.get().getScheduledExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            // check for proper network for 30 sec
                            int maxWaitSeconds = 30;
                            // Polls once per second. With no network the loop runs 30 times, from
                            // 30 down to 0, so the wait ends after about 30 seconds.
                            while (!hasProperNetwork() && maxWaitSeconds > 0) {
                                maxWaitSeconds--;
                                try {
                                    Thread.sleep(1000);
                                } catch (Throwable t) {
                                    // ignore
                                }
                            }
                            // The network is checked once more after the loop, because the last
                            // sleep may have ended just as the network came up.
                            if (hasProperNetwork()) {
                                // proceed as enabled
                                EventBus.register("evAppInitDone", AutoDownloadService.this);
                                // as on the online path: the refreshed data starts the actions
                                App.get().getUserDataManager().onUserDataRefreshRequest();
                                startCyclicStopConditionsCheck();
                            } else {
                                // Notifications are posted and the service is stopped on the main
                                // thread, through a handler on the main looper.
                                Handler handler = new Handler(Looper.getMainLooper());

                                // Leaving the foreground removes the initializing notification.
                                // The no-network notification posted afterwards under the same id
                                // therefore stays visible after the service stops.
                                stopForeground(true);

                                handler.post(new Runnable() {//run on ui thread
                                    @Override
                                    public void run() {
                                        Notification notification = createAutoDownloadInitFailedNoProperNetworkNotification();
                                        if (notification != null) {
                                            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                                            notificationManager.notify(FOREGROUND_MODE_NOTIFICATION_ID, notification);
                                        }
                                        //shutdown service
                                        stopSelf();
                                    }
                                });
                            }
                        }
                    });
                }
                // While work is pending, the system is asked to restart the service if it is
                // killed. A restart delivers a null intent, which the first branch turns into a
                // no-op.
                return START_STICKY;
            } else {
                // disable() sends this action after it has stored the disabled setting. The
                // periodic check is cancelled before stopSelf so it does not run against a
                // stopping service.
                if (intent.getAction().equals(ACTION_DISABLE)) {
                    //shutdown service
                    stopForeground(true);
                    stopCyclicStopConditionsCheck();
                    stopSelf();
                }
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Checks for loaded user data and prepared app data and then starts download
     */
    @Override
    public boolean uiEvent(String event, final Object data) {
        if (!mIsCreated) {
            // do not react on events when service has been - destroyed
            return false;
        }
        // "evAppInitDone" carries the app's ViewState. Each queued action is offered that state.
        // Actions that start move from the queue into the running set, and actions whose state is
        // not ready yet stay queued for a later event.
        if (event.equals("evAppInitDone") && data != null) {
            ViewState appState = (ViewState) data;
            synchronized (mActionQueue) {
                if (!mActionQueue.isEmpty()) {
                    Iterator<DownloadAction> it = mActionQueue.iterator();
                    while (it.hasNext()) {
                        DownloadAction currAction = it.next();
                        if (currAction.start(this, appState)) {
                            it.remove();
                            mCurrRunningActions.add(currAction);
                        }
                    }
                    // Returns false once every queued action has started, and mIsCreated while
                    // some still wait for a ready app state.
                    if (mActionQueue.isEmpty()) {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } else {
            // Any issue-dir change, such as a finished download, can make the service idle, so the
            // stop conditions are re-checked.
            if (event.equals("evIssueDirUpdate")) {
                // re-check for stop conditions
                runCheckForStopConditions();
            }

        }

        return mIsCreated;
    }

    protected void requestWakeLock() {
        try {
            // wake from sleep
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            // Any earlier lock is released first, so repeated ACTION_INIT intents never hold more
            // than one lock. Because the lock is not reference-counted, a single release frees it.
            releaseWakeLock();
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getWakeLockTag());
            mWakeLock.setReferenceCounted(false);
            // The 10-minute timeout limits how long the device stays awake even if the service
            // never reaches onDestroy.
            mWakeLock.acquire(600000L /*10 minutes*/);
        } catch (Throwable t) {
            // ignore
        }
    }

    protected void releaseWakeLock() {
        try {
            // Before the first request mWakeLock is null. That failure, and any other failure to
            // release, lands in the catch and is ignored.
            mWakeLock.release();
        } catch (Throwable t) {
            // ignore
        }
    }

    private String getWakeLockTag() {
        // Builds the tag in the "package:tag" form that Android uses for wake-lock tags.
        return App.get().getPackageName() + ":" + TAG;
    }


    private boolean hasProperNetwork() {
        // Used both before and after the 30-second wait in onStartCommand.
        return App.get().getNetworkMonitor().isProperNetworkAvailable();
    }


    // ********************************************


    public abstract static class DownloadAction {
        /**
         * Set by DownloadTask.doInBackground to the result of getDocuments. The task's event
         * handler then finds documents in it by index.
         */
        protected Issue[] docs;

        private DownloadTask task;

        /**
         * Starts only when the app state is ready and has a non-negative load timestamp. Otherwise
         * it returns false and uiEvent leaves the action queued. Each successful start creates a
         * new task, which runs on the app's own executor.
         */
        public final boolean start(AutoDownloadService service, ViewState appState) {
            if (appState.isReady() && appState.getLoadTimestamp() >= 0) {
                // start download
                task = new DownloadTask(service, this, appState);
                task.executeOnP4PExecutor();
                return true;
            } else {
                return false;
            }
        }


        /**
         * Either builder may return null. The service then posts no notification for that update.
         */
        public abstract NotificationCompat.Builder createProgressBuilder();

        public abstract NotificationCompat.Builder createFinishedBuilder(boolean success);

        /**
         * @param appState
         * @return list of {@link Issue} to download
         */
        public abstract Issue[] getDocuments(ViewState appState);


        /**
         * DownloadAction is abstract, so no object's class equals DownloadAction.class. This
         * method therefore returns true only for the same instance, which matches the
         * identity-based hashCode.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o != null && DownloadAction.class == o.getClass()) {
                throw null;
            }
            return false;
        }


        @Override
        public int hashCode() {
            // Identity hashing makes every action instance a separate entry in the running set,
            // even when two actions name the same documents.
            return System.identityHashCode(this);
        }
    }


    /**
     * Resolves an action's documents and then, for each document, checks access and either follows
     * a running download, starts one, starts PPD decoding or marks it finished. It registers
     * itself for "evIssueDirUpdate" and keeps one progress slot per document in mDocsProgress.
     * Every change to that array is reported to the service, which sums it up.
     */
    public static class DownloadTask extends P4PAsyncTask implements EventListener {

        protected AutoDownloadService mService;
        protected DownloadAction mAction;
        protected ViewState mAppState;
        /**
         * One slot per document, indexed like mAction.docs. Values run from 0 to 1000, with -1 for
         * an error or no access.
         */
        protected int[] mDocsProgress;

        /**
         * Both arrays are indexed like the documents. An entry is non-null only for documents with
         * a PPD zip, and each listener reads its directory from mPPDZipDirs, so that entry must be
         * set before the listener is built.
         */
        protected IssueDir[] mPPDZipDirs;
        protected AutoDownloadService.DownloadTask.PpdListener[] mPPDListeners;


        public DownloadTask(AutoDownloadService service, DownloadAction action,
                            ViewState appState) {
            mService = service;
            mAction = action;
            mAppState = appState;
        }

        @Override
        protected final void onPreExecute() {
            // Falls back to the app's current ViewState when the action was started without one.
            try {
                if (mAppState == null) {
                    mAppState = App.get().getViewState();
                }
                if (mAppState == null) {
                    throw new IllegalStateException("no AppState!");
                }
            } catch (Throwable t) {
                // ignore
            }
        }

        @Override
        protected final Boolean doInBackground() {
            try {

                // get items to download
                mAction.docs = mAction.getDocuments(mAppState);

                // A null result skips all work. It is then reported as finished below, just like
                // an empty array.
                if (mAction.docs != null) {
                    mPPDZipDirs = new IssueDir[mAction.docs.length];
                    mPPDListeners = new AutoDownloadService.DownloadTask.PpdListener[mAction.docs.length];
                    mDocsProgress = new int[mAction.docs.length];
                    // Every document starts at 0, so documents that are still downloading count as
                    // not yet done.
                    Arrays.fill(mDocsProgress, 0);

                    for (int i = 0; i < mAction.docs.length; i++) {
                        Issue doc = mAction.docs[i];

                        // Documents without access get -1, so they count as done with an error and
                        // never hold up the action.
                        if (App.get().getAccessManager().hasDocAccess(doc)) {
                            // update notification status

                            if (App.get().getDownloadManager().isDownloading(doc)) {
                                EventBus.register("evIssueDirUpdate", this);

                                if (doc.hasPpdZip()) {
                                    // has PPD zip file -> wait for decode
                                    mPPDZipDirs[i] = doc.getIssueDir();

                                    mPPDListeners[i] = new AutoDownloadService.DownloadTask.PpdListener(mService, i);
                                }

                            } else {
                                IssueDir issueDir = doc.getIssueDir();
                                // A document that is already complete counts as fully done unless
                                // it has a PPD zip. In that case decoding is started and its
                                // progress comes from the PpdListener callbacks.
                                if (doc.getIssueDir().getState() == IssueDir.STATE_COMPLETE) {
                                    if (doc.hasPpdZip()) {
                                        // has PPD zip file -> wait for decode
                                        mPPDZipDirs[i] = issueDir;
                                        mPPDListeners[i] = new AutoDownloadService.DownloadTask.PpdListener(mService, i);

                                        PdfPPDService.startDecode(App.get(),
                                                issueDir.getPath(),
                                                doc.getDecodeSource(),
                                                doc.getDecodeParams(),
                                                App.get().getConfig().isPpdDecodeEnabled(),
                                                false);
                                    } else {
                                        mDocsProgress[i] = MAX_PROGRESS;
                                        mService.updateDownloadProgress(mAction, mDocsProgress);
                                    }
                                }
                                // Any state other than complete starts a download. The issue store
                                // then reports progress through "evIssueDirUpdate" events handled
                                // in uiEvent.
                                if (issueDir.getState() != IssueDir.STATE_COMPLETE) {
                                    // not on the device: the issue store downloads it, its events
                                    // tell the progress (uiEvent)
                                    EventBus.register("evIssueDirUpdate", this);
                                    App.get().getDownloadManager().download(doc);
                                }
                            }

                        } else {
                            // no access to item
                            mDocsProgress[i] = -1;
                            mService.updateDownloadProgress(mAction, mDocsProgress);
                        }
                    } // end for docs

                } // end has docs

                // nothing to download -> report as finished
                if (mAction.docs == null || mAction.docs.length == 0) {
                    if (mDocsProgress == null) {
                        mDocsProgress = new int[0];
                    }
                    mService.updateDownloadProgress(mAction, mDocsProgress);
                }

                return true;

            } catch (Throwable t) {
                return false;
            }
        }

        @Override
        protected final void onPostExecute(Boolean result) {
        }


        @Override
        public boolean uiEvent(final String event, final Object data) {
            // Events are matched to documents by IssueDirEvent.equals(doc). Events that are not
            // "evIssueDirUpdate", or that carry no data, return false.
            if (event.equals("evIssueDirUpdate") && data != null) {

                // For download progress, the event's progress is scaled to 0–1000 by scaleTo and
                // stored in the matching slot. The handler returns whether that document is still
                // below 1000, or false if the service is gone. For example, a value of 1000
                // returns false.
                if (((IssueDirEvent) data).isDownloadProgress()) {
                    // issue download
                    for (int i = 0; i < mAction.docs.length; i++) {
                        Issue doc = mAction.docs[i];
                        if (((IssueDirEvent) data).equals(doc)) {
                            int readPDFCount = ((IssueDirEvent) data).getProgress().scaleTo(MAX_PROGRESS);
                            mDocsProgress[i] = ((IssueDirEvent) data).getProgress().scaleTo(MAX_PROGRESS);
                            mService.updateDownloadProgress(mAction, mDocsProgress);

                            if (!mService.mIsCreated) {
                                return false;
                            }
                            return readPDFCount < MAX_PROGRESS;
                        }
                    }

                    // no changes to docs
                    return mService.mIsCreated;

                } else {
                    // is download error
                    if (((IssueDirEvent) data).isDownloadError()) {
                        for (int i = 0; i < mAction.docs.length; i++) {
                            Issue doc = mAction.docs[i];
                            if (((IssueDirEvent) data).equals(doc)) {
                                mDocsProgress[i] = -1;
                                boolean finish = mService.updateDownloadProgress(mAction, mDocsProgress);
                                if (finish) {
                                    if (mPPDListeners != null && mPPDListeners[i] != null) {
                                        try {
                                            mService.unregisterReceiver(mPPDListeners[i].receiver);
                                        } catch (Throwable t) {
                                            // ignore
                                        }
                                    }
                                }
                                if (!mService.mIsCreated) {
                                    return false;
                                }
                                // Returns false once the action has finished and true while other
                                // documents are still pending.
                                return !finish;
                            }
                        }

                        // no changes to docs
                        return mService.mIsCreated;

                    } else {
                        // All other events for a matching document update its slot the same way,
                        // whether or not a PPD zip is tracked for it. Events for no document of
                        // this action return false.
                        for (int i = 0; i < mAction.docs.length; i++) {
                            Issue doc = mAction.docs[i];
                            if (((IssueDirEvent) data).equals(doc)) {
                                if (mPPDZipDirs[i] != null) {
                                    int readPDFCount = ((IssueDirEvent) data).getProgress().scaleTo(MAX_PROGRESS);
                                    mDocsProgress[i] = readPDFCount;
                                    mService.updateDownloadProgress(mAction, mDocsProgress);
                                    if (!mService.mIsCreated) {
                                        return false;
                                    }
                                    return readPDFCount < MAX_PROGRESS;
                                } else {
                                    int readPDFCount = ((IssueDirEvent) data).getProgress().scaleTo(MAX_PROGRESS);
                                    mDocsProgress[i] = ((IssueDirEvent) data).getProgress().scaleTo(MAX_PROGRESS);
                                    mService.updateDownloadProgress(mAction, mDocsProgress);

                                    if (!mService.mIsCreated) {
                                        return false;
                                    }
                                    return readPDFCount < MAX_PROGRESS;
                                }
                            }
                        }

                        // no changes to docs
                        return false;
                    }
                }
            }
            return false;
        }


        /**
         * Receives PdfPPDService page callbacks for one document's zip. Its constructor registers
         * the broadcast receiver for the path stored in mPPDZipDirs at docIndex. Each callback
         * turns the array of ready pages into that document's progress and reports all progress to
         * the service.
         */
        class PpdListener implements PdfPPDService.PPDListener {
            PdfPPDService.PPDBroadcastReceiver receiver;
            int docIndex;
            protected int pagesReady = 0;

            PpdListener(Context ctx, int docIndex) {
                this.docIndex = docIndex;
                receiver = PdfPPDService.register(ctx,
                        mPPDZipDirs[docIndex].getPath(),
                        this);
            }

            @Override
            public void ppdPagePdfReady(int zipPathHashCode, int pageIndex, boolean[] pageReady) {
                boolean pageCheckFailed = false;
                try {
                    // A null array or an index past its end lands in the catch. The catch also
                    // makes the percentage step below skip its work.
                    if (pageIndex >= 0) {
                        if (!pageReady[pageIndex]) {
                            pagesReady++;
                        }
                    }
                } catch (Throwable t) {
                    // skip counting the ready pages
                    pageCheckFailed = true;
                }

                int done = 0;
                if (!pageCheckFailed) {
                    try {
                        for (int i = 0; i < pageReady.length; i++) {
                            if (pageReady[i]) {
                                done++;
                            }
                        }
                        // The share of ready pages, scaled to 1000 with integer division. For
                        // example, 3 ready pages out of 12 give 3*1000/12 = 250.
                        int prog = (done * MAX_PROGRESS) / pageReady.length;
                        mDocsProgress[docIndex] = prog;
                    } catch (Throwable t) {
                        // ignore
                    }
                }

                boolean isDone = (pagesReady + done == pageReady.length) ||
                        pageIndex < 0 && done == pageReady.length;

                if (isDone && pagesReady > 0) {
                    mDocsProgress[docIndex] = -1;
                }

                // update progress
                boolean allDone = mService.updateDownloadProgress(mAction, mDocsProgress);
                if (allDone || mDocsProgress[docIndex] == MAX_PROGRESS || isDone) {
                    throw new IllegalStateException("AutoDownloadService AutoDownload - Unregister DocPPDListener");
                }
            }
        }
    }


    // ********************************************
    public static boolean isEnabled() {
        // When the user has never set the preference, the default comes from the app's boolean
        // resource.
        return App.get().getPrefs().getBoolean(PREF_IS_ENABLED, App.get().getResources().getBoolean(R.bool.autoDownloadEnabledByDefault));
    }


    /**
     * Returns true when the push was taken for auto-download and an action was queued. It returns
     * false while auto-download is disabled or the push is not a trigger.
     */
    public static boolean processPush(String action, String pushID, Uri pushURL, String pushMessage, Map<String, String> pushData) {
        // an auto-download push queues the issues it names; any other is left to the caller
        if (!isEnabled() || !isAutoDownloadTriggerPush(action, pushData)) return false;
        init(new IssuesDownloadAction(action, pushData));
        return true;
    }

    public static boolean isAutoDownloadTriggerPush(String action, Map<String, String> pushData) {
        try {
            JSONObject userInfo = null;
            // Pushes that carry JSON under "apps" are judged only by "content-available" being 1.
            // Their action string is not looked at.
            String userInfoText = pushData.get("apps");
            if (userInfoText != null) {
                userInfo = new JSONObject(userInfoText);
            }
            if (userInfo != null) {
                if (userInfo.optInt("content-available", 0) == 1) {
                    return true;
                }
            } else if (action == null || !action.contains(ACTION_DOWNLOAD)) {
                // ignore
            } else {
                // Without that JSON, an action such as "download pdfDocumentIds" qualifies, while
                // "download" alone does not.
                return action.contains(ACTION_DOWNLOAD_PDF_IDS) || action.contains(ACTION_DOWNLOAD_GROUP_IDS);
            }
            //else -> did not request auto-download
        } catch (Throwable t) {
            // ignore
        }
        return false;
    }


    // ********************************************
    public static void disable() {
        // save setting
        App.get().getPrefs().edit().putBoolean(PREF_IS_ENABLED, false).commit();

        // stop services
        Intent alarmIntent = new Intent(App.get(), AutoDownloadService.class);
        // The setting is committed before the intent is sent, so a concurrent init() already sees
        // auto-download as disabled.
        alarmIntent.setAction(ACTION_DISABLE);
        App.get().startService(alarmIntent);
    }

    public static boolean enable() {
        // Only stores the setting. Nothing is queued or started until the next init().
        App.get().getPrefs().edit().putBoolean(PREF_IS_ENABLED, true).commit();
        return false;
    }


    /**
     * Set allow download using mobile networks.<br/>
     * Defaults to <code>false</code>
     *
     * @param allow
     */
    public static void setAllowMobileNetwork(boolean allow) {
        App.get().getPrefs().edit().putBoolean(PREF_ALLOW_MOBILE_NETWORK, allow).commit();
    }

    public static boolean isMobileNetworkAllowed() {
        // Defaults to false when the preference was never written.
        return App.get().getPrefs().getBoolean(PREF_ALLOW_MOBILE_NETWORK, false);
    }


    /**
     * Appends the action to the queue and starts the service. Actions run once "evAppInitDone"
     * reports a ready app state.
     */
    public static void init(DownloadAction context) {
        // a disabled service would not go into the foreground (onStartCommand): nothing is queued
        if (!isEnabled()) return;
        synchronized (mActionQueue) {
            // add to queue
            mActionQueue.offer(context);

            // save action
            App.get().getPrefs().edit().putLong(PREF_LAST_ACTION_TIMESTAMP_MILLIS, System.currentTimeMillis()).commit();
        }
        // init service

        Intent i = new Intent(App.get(), AutoDownloadService.class);
        i.setAction(ACTION_INIT);
        i.putExtra(EXTRA_REQ_TIMESTAMP, System.currentTimeMillis());

        // From Android 8.0 on, a service started this way must call startForeground shortly after
        // it starts. onStartCommand does that when the queue is not empty and a notification is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            App.get().startForegroundService(i);
        } else {
            App.get().startService(i);
        }
    }

    public static void setDefaultSettings(boolean enabled, boolean allowMobileNetwork) {
        // Only missing keys are written, so settings the user has already chosen are kept.
        if (!App.get().getPrefs().contains(PREF_IS_ENABLED)) {
            App.get().getPrefs().edit().putBoolean(PREF_IS_ENABLED, enabled).commit();
        }
        if (!App.get().getPrefs().contains(PREF_ALLOW_MOBILE_NETWORK)) {
            App.get().getPrefs().edit().putBoolean(PREF_ALLOW_MOBILE_NETWORK, allowMobileNetwork).commit();
        }
    }

    private DownloadAction getCurrRunningAction() {
        if (mCurrRunningActions.isEmpty()) {
            return null;
        } else if (mCurrRunningActions.size() == 1) {
            return mCurrRunningActions.iterator().next();
        } else {
            return null;
        }
    }


    /**
     * Trigger update progress.<br/>
     * Shows the progress or the finished notification.
     *
     * @param action
     * @param overallProgress
     * @return true if download is done
     */
    private boolean updateDownloadProgress(final DownloadAction action, int[] overallProgress) {

        // Example with three documents [1000, -1, 500]: maxProgress is 3000, and done is 1000 +
        // 1000 + 500 = 2500 with one error. That is below the total, so a progress notification
        // showing 2500 of 3000 is posted.
        int maxProgress = MAX_PROGRESS * overallProgress.length;
        int done = 0;
        int errors = 0;
        for (int i = 0; i < overallProgress.length; i++) {
            if (overallProgress[i] < 0) {
                errors++;
                done += MAX_PROGRESS;
            } else {
                done += overallProgress[i];
            }
        }

        // trigger update
        final NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (done == maxProgress) {
            // The action leaves the running set before the stop check, so that check can see an
            // empty set and shut the service down.
            mCurrRunningActions.remove(action);
            // download done

            runCheckForStopConditions();
            // The finished notification is posted after the stop check. If shutDown's
            // stopForeground(true) removed the foreground notification, this one under the same id
            // stays visible. It reports success only when no slot was -1.
            Notification finishedNotif = createAutoDownloadFinishedNotification(action, errors == 0);

            if (finishedNotif != null) {
                mNotifyManager.notify(FOREGROUND_MODE_NOTIFICATION_ID, finishedNotif);
            }
            return true;
        } else {
            // show progress
            Notification progressNotification = createAutoDownloadProgressNotification(action, done, maxProgress);
            if (progressNotification != null) {
                mNotifyManager.notify(FOREGROUND_MODE_NOTIFICATION_ID, progressNotification);
            }
            //still going
            return false;
        }
    }

    /**
     * The method is synchronized so that concurrent callers, from events, the periodic check and
     * finished actions, do not both shut down. It returns true after a shutdown, and also when the
     * check throws, without shutting down.
     */
    private synchronized boolean runCheckForStopConditions() {

        try {
            int currActionsCount = 0;
            synchronized (mActionQueue) {
                currActionsCount = mActionQueue.size();
            }

            int currDLCount = 0;
            synchronized (mCurrRunningActions) {
                currDLCount = mCurrRunningActions.size();
            }

            // check auto cancel
            if (!LocalIssueStore.isIdle() || currActionsCount != 0 || currDLCount != 0) {
                return false;
            }
            // service done -> shutdown
            shutDown();

            return true;
        } catch (Throwable t) {
            return true;
        }
    }

    private void startCyclicStopConditionsCheck() {
        ScheduledExecutorService executor = App.get().getScheduledExecutor();
        // Any earlier schedule is cancelled first, so only one periodic check runs. The first
        // check comes 30 seconds after this call.
        stopCyclicStopConditionsCheck();

        mCyclicStopConditionsCheckScheduledFuture = executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                runCheckForStopConditions();
            }
        }, 30, 30, TimeUnit.SECONDS);
    }

    private void stopCyclicStopConditionsCheck() {
        try {
            // Before the first start the future is null. That failure lands in the catch and is
            // ignored.
            mCyclicStopConditionsCheckScheduledFuture.cancel(true);
        } catch (Throwable t) {
            // ignore
        }
    }

    private void shutDown() {
        // clean up
        mIsCreated = false;
        stopForeground(true);
        stopSelf();
    }


    // **********************************************************

    /**
     * Implementing classes override this to supply the notification.
     */
    protected Notification createAutoDownloadInitializingNotification() {
        // An indeterminate progress bar, because nothing is known about the size of the download
        // yet.
        return newNotificationBuilder(this).setContentText(getString(R.string.autoDownloadInitializing)).setProgress(0, 0, true).build();
    }

    /**
     * Implementing classes override this to supply the notification.
     */
    protected Notification createAutoDownloadInitFailedNoProperNetworkNotification() {
        // Auto-cancel makes the notification go away when the user taps it.
        return newNotificationBuilder(this).setContentText(getString(R.string.autoDownloadNoNetwork)).setAutoCancel(true).build();
    }

    /** The notification channel of the auto download. */
    public static final String NOTIFICATION_CHANNEL_ID = "autoDownload";

    /**
     * A notification of the auto download in its channel (created on first use), with the app's
     * name, icon and launch intent (App.getNotificationPolicy()).
     */
    public static NotificationCompat.Builder newNotificationBuilder(Context context) {
        // Creating a channel that already exists again only updates its name, so this runs on
        // every call.
        NotificationManagerCompat.from(context).createNotificationChannel(
                new NotificationChannelCompat.Builder(NOTIFICATION_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                        .setName(context.getString(R.string.autoDownloadChannel)).build());
        lib.platform.core.policies.notifications.NotificationPolicy policy = App.get().getNotificationPolicy();
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras. FLAG_IMMUTABLE is required on newer Android versions.
        PendingIntent open = PendingIntent.getActivity(context, 0, policy.createAppLaunchIntent(null, null, null),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(policy.getNotificationIconResId())
                .setContentTitle(policy.getAppName())
                .setContentIntent(open)
                .setOnlyAlertOnce(true);
    }

    /**
     * @return the notification or <code>null</code> if the action supplies no builder
     */
    protected Notification createAutoDownloadProgressNotification(DownloadAction action, int done, int maxProgress) {
        NotificationCompat.Builder builder = action.createProgressBuilder();
        if (builder != null) {
            // A determinate bar, filled to done out of maxProgress, for example 2500 of 3000.
            builder.setProgress(maxProgress, done, false);
            return builder.build();
        }
        return null;
    }

    /**
     * @return the notification or <code>null</code> if the action supplies no builder
     */
    protected Notification createAutoDownloadFinishedNotification(DownloadAction forAction, boolean hasNoErrors) {
        NotificationCompat.Builder builder = forAction.createFinishedBuilder(hasNoErrors);
        if (builder != null) {
            // Clears any progress bar left over from the progress builder, and lets a tap dismiss
            // the notification.
            builder.setProgress(0, 0, false);
            builder.setAutoCancel(true);
            return builder.build();
        }
        return null;
    }

}
