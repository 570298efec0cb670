/*
 * Keeps one IssueDir per issue id under a root folder and fills it by downloading the issue's
 * files on a single daemon thread, so downloads run one at a time in the order they were queued.
 * download() marks the dir queued under the dir's lock, stores a fresh token for the issue id and
 * counts the request in `running`. run() goes on only while the token map still holds that same
 * token, so remove(), or a later download() after a remove, makes an older run stop at its next
 * check. Each file is written as "<name>.part" and renamed when complete, and every step is
 * published through post().
 */
package lib.reader.base.model.issues.storage.local;

import com.obnomex.events.EventBus;
import com.obnomex.p4p.core.App;
import com.obnomex.p4p.core.AppConfigProvider;
import com.obnomex.p4p.core.ViewState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import app.config.Issue;
import lib.kiosk.core.service.issues.download.controller.IssueDownloadController;
import lib.reader.base.model.issues.IssueDir;
import lib.reader.base.model.issues.IssueDirEvent;

/**
 * The issues on the device (App.getDownloadManager()): one folder per issue under the store's root,
 * and the downloads that fill them. A download fetches the issue's files one after the other from
 * the content server (the app config's "pdfplace files" URL) on the store's own thread; its steps
 * are posted as IssueDirEvents ("evIssueDirUpdate"). A failed download leaves what it completed
 * (state partial) or nothing (state none).
 */
public class LocalIssueStore {
    /**
     * The bus topic every IssueDirEvent of this store is posted under.
     */
    public static final String EVENT = "evIssueDirUpdate";

    private final File root;
    /**
     * A plain map, guarded by the store's monitor through the synchronized getIssueDir().
     */
    private final Map<Integer, IssueDir> dirs = new HashMap<>();
    /**
     * Concurrent because run() reads it on the download thread, partly outside any lock. Each
     * value is the identity token of the latest request for that issue id.
     */
    private final Map<Integer, Object> tokens = new ConcurrentHashMap<>();
    /**
     * Counts downloads that are queued or running. It is raised in download() before the task is
     * submitted and lowered in the task's finally, so it stays balanced when run() returns early
     * or throws.
     */
    private final AtomicInteger running = new AtomicInteger();
    /**
     * One worker thread, so at most one download runs at a time. Daemon, so it does not keep the
     * process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "issue-downloads");
        thread.setDaemon(true);
        return thread;
    });

    public LocalIssueStore(File root) {
        this.root = root;
    }

    /** True when no download is queued or running. */
    public static boolean isIdle() {
        // Reads the counter of the store the App hands out, not of `this`.
        return App.get().getDownloadManager().running.get() == 0;
    }

    /** The dir of [issue] (one object per issue id). */
    public synchronized IssueDir getIssueDir(Issue issue) {
        // The same IssueDir object comes back for an id, so the synchronized(dir) blocks in
        // download(), remove() and run() lock one shared monitor. For id 123 the folder is
        // <root>/123.
        IssueDir dir = dirs.get(issue.getId());
        if (dir == null) {
            dir = new IssueDir(issue, new File(root, String.valueOf(issue.getId())));
            dirs.put(issue.getId(), dir);
        } else {
            // A known dir takes the newer Issue object, so later calls see its current file list
            // and update flag.
            dir.setIssue(issue);
        }
        return dir;
    }

    public IssueDownloadController getController(Issue issue) {
        return new IssueDownloadController(this, issue);
    }

    public boolean isDownloading(Issue issue) {
        int state = getIssueDir(issue).getState();
        return state == IssueDir.STATE_QUEUED || state == IssueDir.STATE_DOWNLOADING;
    }

    /**
     * Queues the download of [issue]'s files; does nothing while it is queued or running, or when
     * it is complete and up to date.
     */
    public void download(Issue issue) {
        final IssueDir dir = getIssueDir(issue);
        // A new Object per request, compared by identity (!=) in run().
        final Object token = new Object();
        synchronized (dir) {
            // Check and token store share the dir lock, so of two concurrent calls only the first
            // queues; the second sees STATE_QUEUED and returns. A complete issue is fetched again
            // only when getUpdate() is non-null.
            if (isDownloading(issue) || (dir.isComplete() && issue.getUpdate() == null)) return;
            tokens.put(issue.getId(), token);
            dir.setBytesDone(0);
            dir.setState(IssueDir.STATE_QUEUED);
            // Raised before the task is submitted, so isIdle() turns false as soon as the issue is
            // queued.
            running.incrementAndGet();
        }
        App.get().getUserIssuesPolicy().addUserIssues(false, issue);
        post(IssueDirEvent.Type.QUEUED, dir, null);
        // The finally lowers the counter however run() ends.
        executor.execute(() -> {
            try {
                run(issue, dir, token);
            } finally {
                running.decrementAndGet();
            }
        });
    }

    /** Deletes [issue]'s folder (stopping its download) and posts REMOVED. */
    public void remove(Issue issue) {
        IssueDir dir = getIssueDir(issue);
        synchronized (dir) {
            // Dropping the token stops a running download at its next chunk: the read loop throws
            // "cancelled", and the catch returns on the token mismatch, so only REMOVED is posted.
            // A queued request returns at the top of run().
            tokens.remove(issue.getId());
            dir.deleteFiles();
            dir.setBytesDone(0);
            dir.setState(IssueDir.STATE_NONE);
        }
        post(IssueDirEvent.Type.REMOVED, dir, null);
    }

    private void run(Issue issue, IssueDir dir, Object token) {
        int id = issue.getId();
        synchronized (dir) {
            // A request removed before the worker reached it ends here without any event.
            if (tokens.get(id) != token) return;
            if (dir.isComplete()) dir.deleteFiles(); // an update replaces the files
            dir.setState(IssueDir.STATE_DOWNLOADING);
        }
        post(IssueDirEvent.Type.STARTED, dir, null);
        // Points at the file being written so the catch can delete it; cleared after the rename so
        // a finished file is kept.
        File part = null;
        try {
            File folder = dir.getFile();
            if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("cannot create " + folder);
            // Bytes of all files together, so the progress covers the whole issue; download()
            // reset bytesDone to 0.
            long done = 0;
            // PROGRESS is posted only when the value of getProgress(100) changes, not for every 16
            // KB chunk.
            int lastPercent = 0;
            for (Issue.FileInfo info : issue.getFiles()) {
                File target = new File(folder, info.name);
                part = new File(folder, info.name + ".part");
                HttpURLConnection connection = open(issue, info.name);
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        // Checked once per chunk; throwing routes cancellation through the same
                        // cleanup as an I/O error.
                        if (tokens.get(id) != token) throw new IOException("cancelled");
                        out.write(buffer, 0, n);
                        done += n;
                        dir.setBytesDone(done);
                        int percent = dir.getProgress().getProgress(100);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            post(IssueDirEvent.Type.PROGRESS, dir, null);
                        }
                    }
                } finally {
                    // Disconnects whether the body was read fully, cancelled or failed.
                    connection.disconnect();
                }
                // The target name appears only after the whole body is on disk, so a file never
                // holds half a download under its real name.
                if (!part.renameTo(target)) throw new IOException("cannot write " + target);
                part = null;
            }
            synchronized (dir) {
                // Checked again under the lock so a remove() after the last chunk is not
                // overwritten by writeComplete().
                if (tokens.get(id) != token) return;
                dir.writeComplete();
            }
            post(IssueDirEvent.Type.COMPLETE, dir, null);
        } catch (Exception e) {
            // Only the unfinished file is deleted; files already renamed stay.
            if (part != null) part.delete();
            synchronized (dir) {
                if (tokens.get(id) != token) return;
                // Example: a failure while fetching the third of three files, after two were
                // renamed, leaves a non-zero size and gives STATE_PARTIAL; a failure on the first
                // file gives STATE_NONE.
                dir.setState(dir.getSize() > 0 ? IssueDir.STATE_PARTIAL : IssueDir.STATE_NONE);
            }
            // toString() holds the exception class and message, e.g. "java.io.IOException: HTTP
            // 404 for <url>".
            post(IssueDirEvent.Type.ERROR, dir, e.toString());
        }
    }

    /** GET of one of [issue]'s files (HTTP basic auth when the app config gives a user name). */
    private HttpURLConnection open(Issue issue, String name) throws IOException {
        ViewState state = App.get().getViewState();
        // Thrown as an IOException so run() reports it as ERROR like any failed fetch.
        if (state == null || state.getConfig() == null) throw new IOException("no app config");
        // The format takes group id, issue id and the encoded file name in that order. URLEncoder
        // writes a space as "+", which a URL path reads as a plus, so "my file.pdf" becomes
        // "my%20file.pdf".
        String url = String.format(state.getConfig().getPdfPlaceUrlFormat(), issue.getGroupId(), issue.getId(),
                URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 10 s to connect and 20 s per read; a timeout is an IOException and ends the download
        // with ERROR.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        AppConfigProvider provider = App.get().getAppConfig();
        String user = provider.getHttpUsername();
        if (user != null && !user.isEmpty()) {
            String auth = user + ":" + provider.getHttpPassword();
            // NO_WRAP keeps the encoded credentials on one line, with no line break inside the
            // header value.
            connection.setRequestProperty("Authorization", "Basic "
                    + android.util.Base64.encodeToString(auth.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP));
        }
        int code;
        try {
            // getResponseCode() sends the request; on failure the connection is closed here
            // because the caller never receives it.
            code = connection.getResponseCode();
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }
        // Any status but 200, e.g. 206 or 404, fails the file and thus the download.
        if (code != 200) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection;
    }

    private static void post(IssueDirEvent.Type type, IssueDir dir, String error) {
        // Runs on the caller's thread for QUEUED and REMOVED and on the download thread otherwise;
        // the event takes the dir's progress at construction.
        EventBus.post(EVENT, new IssueDirEvent(type, dir, error));
    }
}
