package com.obnomex.pdf.engine;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import androidx.recyclerview.widget.RecyclerView;

import com.obnomex.pdf.PageExportListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Renders page bitmaps (pages, thumbnails, exports) on one worker thread and keeps the recent ones
 * in a memory cache. Results are handed back on the main thread.
 */
public class TileManager {
    private static final String TAG = "TileManager";
    public static final int THUMB_WIDTH = 180;

    /** A rendered thumbnail. */
    public static class Thumbnail {
        private final Bitmap bitmap;

        Thumbnail(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
    }

    private final PdfDocument document;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<String> pending = new HashSet<>();
    private final Map<String, List<Runnable>> waiting = new HashMap<>();
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 6, Integer.MAX_VALUE)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    public TileManager(PdfDocument document) {
        this.document = document;
    }

    /**
     * The thumbnail of a page if it is rendered; otherwise null, and the holder's item is refreshed
     * (notifyItemChanged) once it is.
     */
    public Thumbnail requestThumbnail(int pageId, RecyclerView.ViewHolder holder) {
        Bitmap bitmap = requestPage(pageId, THUMB_WIDTH, () -> {
            RecyclerView.Adapter<?> adapter = holder.getBindingAdapter();
            int position = holder.getBindingAdapterPosition();
            if (adapter != null && position != RecyclerView.NO_POSITION) adapter.notifyItemChanged(position);
        });
        return bitmap == null ? null : new Thumbnail(bitmap);
    }

    /** The page rendered {@code width} pixels wide if it is ready; otherwise null and {@code onReady} runs once it is. */
    public Bitmap requestPage(int pageId, int width, Runnable onReady) {
        String key = pageId + "@" + width;
        Bitmap bitmap = cache.get(key);
        if (bitmap != null || width <= 0 || worker.isShutdown()) return bitmap;
        List<Runnable> queued = waiting.get(key);
        if (queued == null) waiting.put(key, queued = new ArrayList<>());
        queued.add(onReady);
        if (!pending.add(key)) return null;
        worker.execute(() -> {
            Bitmap rendered = null;
            try {
                rendered = document.renderPage(pageId, width);
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "page " + pageId + " not rendered", e);
            }
            Bitmap result = rendered;
            main.post(() -> {
                pending.remove(key);
                List<Runnable> callbacks = waiting.remove(key);
                if (result != null) {
                    cache.put(key, result);
                    if (callbacks != null) for (Runnable callback : callbacks) callback.run();
                }
            });
        });
        return null;
    }

    /**
     * Writes a page as an image file, fitted into width x height pixels (height 0: as high as the
     * page's proportions make it). The listener is told on the worker thread, with a null file on failure.
     */
    public void exportPage(int pageIdx, int width, int height, File file, Bitmap.CompressFormat format, int quality,
                           PageExportListener listener) {
        if (worker.isShutdown()) {
            listener.onPageExported(null, pageIdx, document.getPageCount());
            return;
        }
        worker.execute(() -> {
            File written = null;
            try {
                PdfPage page = document.getPages().get(pageIdx);
                float scale = height > 0 ? Math.min(width / page.getWidth(), height / page.getHeight()) : width / page.getWidth();
                Bitmap bitmap = document.renderPage(pageIdx, Math.round(page.getWidth() * scale));
                try (OutputStream out = new FileOutputStream(file)) {
                    if (bitmap.compress(format, quality, out)) written = file;
                } finally {
                    bitmap.recycle();
                }
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "page " + pageIdx + " not exported", e);
            }
            if (written == null) file.delete();
            listener.onPageExported(written, pageIdx, document.getPageCount());
        });
    }

    /** Stops rendering; pending work is dropped. */
    public void shutdown() {
        worker.shutdownNow();
        cache.evictAll();
    }
}
