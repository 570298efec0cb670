package shared.lib.app.services.storage;

import android.os.Environment;

import com.obnomex.events.EventBus;
import com.obnomex.p4p.core.App;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import lib.reader.base.model.issues.storage.local.LocalIssueStore;

/**
 * Where the app keeps its downloaded issues: the app's internal storage or the app's folder on a
 * memory card. The choice (the primary storage) is kept in the settings file; choosing another one
 * moves the issues there and posts "evP4PStoragePrimaryStorageChanged".
 */
public class StorageManager {
    public static final String EVENT_PRIMARY_CHANGED = "evP4PStoragePrimaryStorageChanged";
    static final String PREF_PRIMARY = "spPrimaryStorage";
    static final String ISSUES = "issues";
    private final App app;

    public StorageManager(App app) {
        this.app = app;
    }

    /** The storages the app can use now: internal storage first, then each mounted memory card. */
    public List<File> getRoots() {
        List<File> roots = new ArrayList<>();
        roots.add(app.getFilesDir());
        File[] external = app.getExternalFilesDirs(null);
        for (int i = 1; i < external.length; i++) { // [0] is the built-in "external" storage, not a card
            File dir = external[i];
            if (dir != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) roots.add(dir);
        }
        return roots;
    }

    /** The storage the issues are kept in (internal storage when the chosen one is gone). */
    public File getPrimaryRoot() {
        String path = app.getPrefs().getString(PREF_PRIMARY, null);
        if (path != null) {
            for (File root : getRoots()) if (root.getAbsolutePath().equals(path)) return root;
        }
        return app.getFilesDir();
    }

    /** The issue folder in the primary storage. */
    public File getIssuesDir() {
        return new File(getPrimaryRoot(), ISSUES);
    }

    /**
     * Makes [root] the primary storage: the issues are moved there (not while a download runs).
     * False when they could not be moved; the choice stays as it was then.
     */
    public boolean setPrimaryRoot(File root) {
        File from = getIssuesDir();
        File to = new File(root, ISSUES);
        if (from.equals(to)) return true;
        if (!LocalIssueStore.isIdle()) return false;
        try {
            move(from, to);
        } catch (IOException e) {
            try {
                move(to, from); // bring the already moved issues back to where the setting points
            } catch (IOException ignored) {
            }
            return false;
        }
        app.getPrefs().edit().putString(PREF_PRIMARY, root.getAbsolutePath()).apply();
        EventBus.post(EVENT_PRIMARY_CHANGED, root);
        return true;
    }

    private static void move(File from, File to) throws IOException {
        if (!from.exists()) return;
        if (from.isDirectory()) {
            if (!to.isDirectory() && !to.mkdirs()) throw new IOException("cannot make " + to);
            File[] children = from.listFiles();
            if (children != null) for (File child : children) move(child, new File(to, child.getName()));
            if (!from.delete()) throw new IOException("cannot remove " + from);
        } else if (!from.renameTo(to)) {
            try {
                Files.copy(from.toPath(), to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                to.delete();
                throw e;
            }
            if (!from.delete()) throw new IOException("cannot remove " + from);
        }
    }

    /** Free bytes of [root]. */
    public static long freeBytes(File root) {
        return root.getUsableSpace();
    }
}
