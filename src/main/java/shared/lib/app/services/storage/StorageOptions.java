package shared.lib.app.services.storage;

import android.app.Activity;
import android.text.format.Formatter;

import androidx.appcompat.app.AlertDialog;

import com.obnomex.p4p.core.App;

import java.io.File;
import java.util.List;

import delius.klasing.android.R;

/** The storage locations the user can choose for the downloaded issues, and the dialog to choose one. */
public class StorageOptions {
    private static final StorageOptions INSTANCE = new StorageOptions();

    public static StorageOptions get() {
        return INSTANCE;
    }

    /** One storage location: its folder, its name for the user and whether it is the one in use. */
    public static class Option {
        public final File root;
        public final String label;
        public final boolean selected;

        Option(File root, String label, boolean selected) {
            this.root = root;
            this.label = label;
            this.selected = selected;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * The locations: internal storage, then each mounted memory card; with [withUnavailable] also
     * the chosen location when it is not mounted now (so the user sees where the issues are).
     */
    public Option[] getOptions(boolean withUnavailable) {
        App app = App.get();
        StorageManager storage = app.getStorageManager();
        List<File> roots = storage.getRoots();
        File primary = storage.getPrimaryRoot();
        String chosen = app.getPrefs().getString(StorageManager.PREF_PRIMARY, null);
        if (withUnavailable && chosen != null && !roots.contains(new File(chosen))) roots.add(new File(chosen));
        Option[] options = new Option[roots.size()];
        for (int i = 0; i < options.length; i++) {
            File root = roots.get(i);
            String free = Formatter.formatShortFileSize(app, StorageManager.freeBytes(root));
            String label = i == 0 ? app.getString(R.string.storage_option_internal, free)
                    : app.getString(R.string.storage_option_external, i, free);
            options[i] = new Option(root, label, root.equals(primary));
        }
        return options;
    }

    /** Lets the user choose a location over [activity]; the choice becomes the primary storage (the issues move there). */
    public void showDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) return;
        Option[] options = getOptions(false);
        String[] labels = new String[options.length];
        int checked = -1;
        for (int i = 0; i < options.length; i++) {
            labels[i] = options[i].label;
            if (options[i].selected) checked = i;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.storage_options_title)
                .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                    dialog.dismiss();
                    if (!App.get().getStorageManager().setPrimaryRoot(options[which].root)) {
                        App.get().getDialogManager().create(R.string.storage_move_failed).setPositiveButton(R.string.ok, null).show();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
