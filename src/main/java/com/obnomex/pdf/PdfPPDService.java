package com.obnomex.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks an issue's page package (PPD): a zip in the issue folder holding one PDF per page. The
 * pages are written into the folder in entry-name order (which is the reader's page order) and a
 * broadcast tells the registered {@link PPDListener}s after each page.
 */
public final class PdfPPDService {
    private static final String TAG = "PdfPPDService";
    private static final String ACTION_PAGE_READY = "com.obnomex.pdf.PPD_PAGE_READY";
    private static final String EXTRA_PATH_HASH = "zipPathHashCode";
    private static final String EXTRA_PAGE = "pageIndex";
    private static final String EXTRA_READY = "pageReady";
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private PdfPPDService() {
    }

    public interface PPDListener {
        /**
         * Page {@code pageIndex} of the package of the folder with this path hash is written;
         * {@code pageReady} tells for every page whether it is. Throwing IllegalStateException
         * unregisters the listener.
         */
        void ppdPagePdfReady(int zipPathHashCode, int pageIndex, boolean[] pageReady);
    }

    /** Hands the broadcasts of one issue folder to its listener; unregister it on the context it was registered with. */
    public static class PPDBroadcastReceiver extends BroadcastReceiver {
        private final Context registeredWith;
        private final int pathHash;
        private final PPDListener listener;

        PPDBroadcastReceiver(Context registeredWith, String issueDirPath, PPDListener listener) {
            this.registeredWith = registeredWith;
            this.pathHash = issueDirPath.hashCode();
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(EXTRA_PATH_HASH, 0) != pathHash) return;
            try {
                listener.ppdPagePdfReady(pathHash, intent.getIntExtra(EXTRA_PAGE, -1), intent.getBooleanArrayExtra(EXTRA_READY));
            } catch (IllegalStateException done) {
                registeredWith.unregisterReceiver(this);
            }
        }
    }

    public static PPDBroadcastReceiver register(Context context, String issueDirPath, PPDListener listener) {
        PPDBroadcastReceiver receiver = new PPDBroadcastReceiver(context, issueDirPath, listener);
        ContextCompat.registerReceiver(context, receiver, new IntentFilter(ACTION_PAGE_READY), ContextCompat.RECEIVER_NOT_EXPORTED);
        return receiver;
    }

    /**
     * Unpacks the package of {@code issueDirPath} in the background.
     *
     * @param decodeSource  the package's file name in the folder; null: the folder's first .zip
     * @param decodeParams  not used: the served packages hold plain PDFs
     * @param decodeEnabled false: nothing is unpacked
     * @param force         unpack pages that are already there again
     */
    public static void startDecode(Context context, String issueDirPath, Object decodeSource, Object decodeParams,
                                   boolean decodeEnabled, boolean force) {
        if (!decodeEnabled) return;
        Context app = context.getApplicationContext();
        worker.execute(() -> {
            File dir = new File(issueDirPath);
            File zip = decodeSource != null ? new File(dir, decodeSource.toString()) : firstZip(dir);
            if (zip == null || !zip.isFile()) {
                Log.w(TAG, "no page package in " + dir);
                return;
            }
            try (ZipFile file = new ZipFile(zip)) {
                List<ZipEntry> pages = new ArrayList<>();
                for (ZipEntry entry : Collections.list(file.entries())) {
                    if (!entry.isDirectory() && entry.getName().toLowerCase(Locale.ROOT).endsWith(".pdf")) pages.add(entry);
                }
                Collections.sort(pages, (a, b) -> a.getName().compareTo(b.getName()));
                boolean[] ready = new boolean[pages.size()];
                for (int i = 0; i < pages.size(); i++) {
                    File out = new File(dir, new File(pages.get(i).getName()).getName());
                    if (force || !out.isFile()) copy(file.getInputStream(pages.get(i)), out);
                    ready[i] = true;
                    app.sendBroadcast(new Intent(ACTION_PAGE_READY).setPackage(app.getPackageName())
                            .putExtra(EXTRA_PATH_HASH, issueDirPath.hashCode()).putExtra(EXTRA_PAGE, i)
                            .putExtra(EXTRA_READY, ready.clone()));
                }
            } catch (IOException e) {
                Log.w(TAG, "page package of " + dir + " not unpacked", e);
            }
        });
    }

    private static File firstZip(File dir) {
        File[] zips = dir.listFiles((d, name) -> name.toLowerCase(Locale.ROOT).endsWith(".zip"));
        if (zips == null || zips.length == 0) return null;
        Arrays.sort(zips);
        return zips[0];
    }

    private static void copy(InputStream in, File out) throws IOException {
        File part = new File(out.getPath() + ".part");
        try (InputStream input = in; OutputStream output = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = input.read(buffer)) > 0; ) output.write(buffer, 0, n);
        }
        if (!part.renameTo(out)) throw new IOException("cannot write " + out);
    }
}
