package com.obnomex.pdf.controller;

import android.graphics.Bitmap;
import android.util.Log;

import com.obnomex.pdf.PdfReaderActivity;
import com.obnomex.p4p.policies.bookmarks.cloud.Bookmark;
import com.obnomex.p4p.policies.bookmarks.cloud.CloudBookmarksPolicy;
import com.obnomex.pdf.engine.PdfPage;
import com.obnomex.pdf.engine.TileManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The bookmarked pages of the open document (raw page indices), kept in {@value #FILE_NAME} in the
 * document's folder and, for the archive of bookmarks, in the app's cloud bookmarks store (type
 * {@link Bookmark#TYPE_PDF}, the issue id being the name of the document's folder, as the issue
 * store names it; with a thumbnail of the page). The store is what counts when there is one: pages the user unbookmarked
 * elsewhere (the archive, another device) are not bookmarked here either.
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
        CloudBookmarksPolicy store = cloudStore();
        if (store != null) {
            pages.clear();
            for (Bookmark bookmark : cloudBookmarks(store)) pages.add(bookmark.getPageNumber());
            save();
        }
    }

    /** The app's cloud bookmarks store, null when the document is not an issue of the app's store. */
    private CloudBookmarksPolicy cloudStore() {
        if (getIssueId() < 0) return null;
        try {
            return CloudBookmarksPolicy.get();
        } catch (NullPointerException e) {
            return null; // no app, so no store (the reader on its own)
        }
    }

    /** The issue's id: the name of the document's folder; -1 when that is not a number. */
    public int getIssueId() {
        File dir = activity.getPdfDir();
        try {
            return dir == null ? -1 : Integer.parseInt(dir.getName());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The store's bookmarks of this issue's pages. */
    private List<Bookmark> cloudBookmarks(CloudBookmarksPolicy store) {
        List<Bookmark> result = new ArrayList<>();
        for (Bookmark bookmark : store.getAllBookmarks(false)) {
            if (bookmark.getType() == Bookmark.TYPE_PDF && bookmark.getIssueId() == getIssueId()) result.add(bookmark);
        }
        return result;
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
        CloudBookmarksPolicy store = cloudStore();
        for (int page : rawPageIdx) {
            if (pages.add(page) && store != null) {
                String content = "{\"page\":" + page + "}";
                Bookmark bookmark = store.createBookmark(Bookmark.TYPE_PDF, content, getIssueId(), getIssueId());
                if (bookmark == null) continue;
                bookmark.setPageNumber(page);
                bookmark.setTitle(activity.getPdfTitle());
                store.addBookmark(bookmark);
                // the picture the archive shows for the bookmark
                activity.getTileManager().exportPage(page, TileManager.THUMB_WIDTH, 0, store.thumbnailFileOf(bookmark.getId()),
                        Bitmap.CompressFormat.JPEG, 85, (file, pageNr, totalNr) -> { });
            }
        }
        save();
    }

    public void remove(int[] rawPageIdx) {
        CloudBookmarksPolicy store = cloudStore();
        for (int page : rawPageIdx) {
            pages.remove(page);
            if (store == null) continue;
            for (Bookmark bookmark : cloudBookmarks(store)) {
                if (bookmark.getPageNumber() == page) store.removeBookmark(bookmark);
            }
        }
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
