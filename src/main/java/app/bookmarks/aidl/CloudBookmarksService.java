package app.bookmarks.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obnomex.p4p.policies.bookmarks.cloud.Bookmark;
import com.obnomex.p4p.policies.bookmarks.cloud.CloudBookmarksPolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's cloud bookmarks (CloudBookmarksPolicy) as a bound service: onBind gives the
 * BookmarksService binder (BookmarksServiceStub.asInterface turns it into the interface, also in
 * another process of the app). A bookmark is found by its document (docNo: the issue id), its type
 * (Bookmark.TYPE_PDF, TYPE_EPUB ...) and its identifier: the content that says where in the
 * document it is, for a PDF page {"page":N} as the PDF reader keeps them.
 */
public class CloudBookmarksService extends Service {
    /** saveBookmark actions. */
    public static final int ACTION_REMOVE = 0;
    public static final int ACTION_ADD = 1;

    private final BookmarksService.BookmarksServiceStub binder = new Stub();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private CloudBookmarksPolicy store() {
        return CloudBookmarksPolicy.init(getApplicationContext());
    }

    /** The bookmarks of [docNo] of [type] (any type when type < 0). */
    private List<Bookmark> of(int docNo, int type) {
        List<Bookmark> result = new ArrayList<>();
        for (Bookmark bookmark : store().getAllBookmarks(false)) {
            if (bookmark.getIssueId() == docNo && (type < 0 || bookmark.getType() == type)) result.add(bookmark);
        }
        return result;
    }

    private static String content(Bookmark bookmark) {
        File file = bookmark.getContentFile();
        try {
            return file == null ? null : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static String pageIdentifier(long page) {
        return "{\"page\":" + page + "}";
    }

    private static JSONObject toJson(Bookmark bookmark) throws JSONException {
        return new JSONObject().put("id", bookmark.getId()).put("type", bookmark.getType())
                .put("docNo", bookmark.getIssueId()).put("pageNumber", bookmark.getPageNumber())
                .put("title", bookmark.getTitle()).put("date", bookmark.getDate()).put("identifier", content(bookmark));
    }

    private final class Stub extends BookmarksService.BookmarksServiceStub {

        /** Adds (ACTION_ADD) or removes (ACTION_REMOVE) the bookmark of page [bookmarkIdentifier]. */
        @Override
        public void saveBookmark(int docNo, int bookmarkType, long bookmarkIdentifier, int action) {
            if (action == ACTION_ADD) addBookmark(docNo, bookmarkType, pageIdentifier(bookmarkIdentifier));
            else removeWhere(docNo, bookmarkType, pageIdentifier(bookmarkIdentifier));
        }

        /** Removes all bookmarks of the document of the type. */
        @Override
        public void deleteBookmark(int docNo, int bookmarkType) {
            removeWhere(docNo, bookmarkType, null);
        }

        private void removeWhere(int docNo, int type, String identifier) {
            for (Bookmark bookmark : of(docNo, type)) {
                if (identifier == null || identifier.equals(content(bookmark))) store().removeBookmark(bookmark);
            }
        }

        /** Whether the document has a bookmark of the type. */
        @Override
        public boolean isBookmarked(int docNo, int bookmarkType) {
            return !of(docNo, bookmarkType).isEmpty();
        }

        /** Bookmarks of the document (all types). */
        @Override
        public int getBookmarkCount(int docNo) {
            return of(docNo, -1).size();
        }

        @Override
        public boolean hasBookmark(int docNo, int bookmarkType, String bookmarkIdentifier) {
            for (Bookmark bookmark : of(docNo, bookmarkType)) {
                if (bookmarkIdentifier != null && bookmarkIdentifier.equals(content(bookmark))) return true;
            }
            return false;
        }

        /** Adds a bookmark at [bookmarkIdentifier] unless there is one; a {"page":N} gives its page. */
        @Override
        public void addBookmark(int docNo, int bookmarkType, String bookmarkIdentifier) {
            if (bookmarkIdentifier == null || hasBookmark(docNo, bookmarkType, bookmarkIdentifier)) return;
            CloudBookmarksPolicy store = store();
            Bookmark bookmark = store.createBookmark(bookmarkType, bookmarkIdentifier, docNo, docNo);
            if (bookmark == null) return;
            try {
                bookmark.setPageNumber(new JSONObject(bookmarkIdentifier).optInt("page", 0));
            } catch (JSONException e) {
                // an identifier that is not JSON has no page
            }
            store.addBookmark(bookmark);
        }

        /** Makes the document's bookmarks of the type the latest ones (last in the store's order). */
        @Override
        public void moveBookmark(int docNo, int bookmarkType) {
            for (Bookmark bookmark : of(docNo, bookmarkType)) store().addBookmark(bookmark);
        }

        @Override
        public void syncBookmarks() {
            store().synchronize();
        }

        /** Gives the title to the document's bookmarks of the type. */
        @Override
        public void updateBookmarkTitle(int docNo, int bookmarkType, String bookmarkTitle) {
            for (Bookmark bookmark : of(docNo, bookmarkType)) {
                bookmark.setTitle(bookmarkTitle);
                store().addBookmark(bookmark);
            }
        }

        /**
         * The bookmark with the id [seldBookm] as JSON (id, type, docNo, pageNumber, title, date,
         * identifier), null when there is none; without an id all bookmarks as a JSON array.
         */
        @Override
        public String getBookmarkData(String seldBookm) {
            try {
                JSONArray all = new JSONArray();
                for (Bookmark bookmark : store().getAllBookmarks(false)) {
                    if (seldBookm == null || seldBookm.isEmpty()) all.put(toJson(bookmark));
                    else if (seldBookm.equals(bookmark.getId())) return toJson(bookmark).toString();
                }
                return seldBookm == null || seldBookm.isEmpty() ? all.toString() : null;
            } catch (JSONException e) {
                return null;
            }
        }
    }
}
