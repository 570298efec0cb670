package com.obnomex.pdf.controller;

import android.util.Log;

import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.pdf.engine.PdfPage;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.TreeSet;

/**
 * The bookmarked pages of the open document (raw page indices), kept in {@value #FILE_NAME} in the
 * document's folder.
 */
public class BookmarkController {
    public static final String FILE_NAME = "pdf_bookmarks.json";
    private static final String TAG = "BookmarkController";

    protected final PdfReaderActivity activity;
    private final Set<Integer> pages = new TreeSet<>();

    public BookmarkController(PdfReaderActivity activity) {
        this.activity = activity;
        File file = getFile();
        if (file != null && file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                byte[] data = new byte[(int) file.length()];
                int read = 0;
                for (int n; read < data.length && (n = in.read(data, read, data.length - read)) > 0; ) read += n;
                JSONArray array = new JSONArray(new String(data, 0, read, StandardCharsets.UTF_8));
                for (int i = 0; i < array.length(); i++) pages.add(array.getInt(i));
            } catch (IOException | JSONException e) {
                Log.w(TAG, "bookmarks not read", e);
            }
        }
    }

    /** Whether every one of these pages is bookmarked (false for none). */
    public boolean isBookmarked(int[] rawPageIdx) {
        if (rawPageIdx == null || rawPageIdx.length == 0) return false;
        for (int page : rawPageIdx) {
            if (!pages.contains(page)) return false;
        }
        return true;
    }

    public boolean isPageBookmarked(PdfPage page) {
        return page != null && pages.contains(page.getId());
    }

    public void add(int[] rawPageIdx) {
        for (int page : rawPageIdx) pages.add(page);
        save();
    }

    public void remove(int[] rawPageIdx) {
        for (int page : rawPageIdx) pages.remove(page);
        save();
    }

    /** The bookmarked raw page indices, in page order. */
    public Set<Integer> getBookmarkedPages() {
        return new TreeSet<>(pages);
    }

    private File getFile() {
        File dir = activity.getPdfDir();
        return dir == null ? null : new File(dir, FILE_NAME);
    }

    protected void save() {
        File file = getFile();
        if (file == null) return;
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(new JSONArray(pages).toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.w(TAG, "bookmarks not saved", e);
        }
    }
}
