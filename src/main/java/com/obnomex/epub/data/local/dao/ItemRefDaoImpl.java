/*
 * Saves and looks up per-chapter rows in the table itemRefs through a Room database, using a book
 * code and a chapter index to find a row. Writes use one INSERT OR REPLACE adapter and one shared
 * DELETE statement that the constructor builds once. Each write runs in its own transaction; the
 * single read runs without one and returns at most one row. The binder and the cursor mapping in
 * getPosition describe the same 14 columns in the same order, so a schema change has to be made in
 * both.
 */
package com.obnomex.epub.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.epub.model.LocalItemRef;

import com.obnomex.epub.data.local.EpubLocalHelper;

import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Implements the abstract ReadingPositionDao with LocalItemRef rows. Each method returns whatever
 * CoroutinesRoom.execute returns for the caller's Continuation.
 */
public final class ItemRefDaoImpl extends ReadingPositionDao {
    private final RoomDatabase database;

    /**
     * Created once and reused by every upsert. Its SQL and its placeholder order are fixed in the
     * constructor below.
     */
    private final EntityInsertionAdapter<LocalItemRef> insertionAdapterOfItemRef;

    private final EpubLocalHelper pagingInfoConverter = new EpubLocalHelper();

    private final SharedSQLiteStatement deleteByBookStatement;

    public ItemRefDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapterOfItemRef = new EntityInsertionAdapter<LocalItemRef>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE makes a write that clashes on a key or unique constraint delete the
                // old row and store this one. This is what lets upsert both insert and update.
                return "INSERT OR REPLACE INTO `itemRefs` (`id`,`bookCode`,`chapterIndex`,`code`,`idRef`,`linear`,`fullPath`,`href`,`mediaOverlayPath`,`hasMediaOverlay`,`title`,`text`,`scanState`,`pagingInformation`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt,
                    LocalItemRef value) {
                // Positions 1 to 14 follow the column list in createQuery one for one, so a column
                // change must edit both together.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.bookCode);
                stmt.bindLong(3, value.chapterIndex);
                stmt.bindLong(4, value.code);
                // Each nullable string column, including idRef, linear, paths, title, text and
                // pagingInformation, is bound as SQL NULL when its field is null.
                if (value.idRef == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.idRef);
                }
                if (value.linear == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.linear);
                }
                if (value.fullPath == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.fullPath);
                }
                if (value.href == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.href);
                }
                if (value.mediaOverlayPath == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.mediaOverlayPath);
                }
                // Stored as 1 or 0. getPosition reads any nonzero value back as true.
                final int tmp = value.hasMediaOverlay ? 1 : 0;
                stmt.bindLong(10, tmp);
                if (value.title == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.title);
                }
                if (value.text == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.text);
                }
                stmt.bindLong(13, value.scanState);
                if (value.pagingInformation == null) {
                    stmt.bindNull(14);
                } else {
                    // pagingInformation is stored as a plain string, and getPosition returns it
                    // unchanged.
                    stmt.bindString(14, value.pagingInformation);
                }
            }
        };
        // Removes every itemRefs row of one book in a single statement.
        this.deleteByBookStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM itemRefs WHERE bookCode=?";
            }
        };
    }

    /**
     * Returns the row for this book and chapter, or null when none exists, so callers must handle
     * null.
     */
    @Override
    public Object getPosition(int bookCode, int chapterIndex,
            Continuation<? super LocalItemRef> continuation) {
        final String _sql = "SELECT * FROM itemRefs WHERE bookCode=? AND chapterIndex=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, bookCode);
        _argIndex = 2;
        // Bound in SQL order: for example, getPosition(7, 2, c) matches bookCode 7 and
        // chapterIndex 2.
        _statement.bindLong(_argIndex, chapterIndex);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return androidx.room.CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<LocalItemRef>() {
            @Override
            public LocalItemRef call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
                try {
                    // Columns are looked up by name, so the order of SELECT * does not matter. A
                    // missing column throws before any row is read.
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfBookCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bookCode");
                    final int _cursorIndexOfChapterIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chapterIndex");
                    final int _cursorIndexOfCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "code");
                    final int _cursorIndexOfIdRef = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "idRef");
                    final int _cursorIndexOfLinear = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "linear");
                    final int _cursorIndexOfFullPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fullPath");
                    final int _cursorIndexOfHref = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "href");
                    final int _cursorIndexOfMediaOverlayPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "mediaOverlayPath");
                    final int _cursorIndexOfHasMediaOverlay = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "hasMediaOverlay");
                    final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                    final int _cursorIndexOfScanState = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "scanState");
                    final int _cursorIndexOfPagingInformation = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pagingInformation");
                    final LocalItemRef _result;
                    // Only the first row is read. If several rows share this book and chapter, the
                    // rest are ignored, and with no ORDER BY there is no fixed rule for which one
                    // comes first.
                    if (_cursor.moveToFirst()) {
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _result = new LocalItemRef(_tmpId);
                        _result.bookCode = _cursor.getInt(_cursorIndexOfBookCode);
                        _result.chapterIndex = _cursor.getInt(_cursorIndexOfChapterIndex);
                        _result.code = _cursor.getInt(_cursorIndexOfCode);
                        if (_cursor.isNull(_cursorIndexOfIdRef)) {
                            _result.idRef = null;
                        } else {
                            _result.idRef = _cursor.getString(_cursorIndexOfIdRef);
                        }
                        if (_cursor.isNull(_cursorIndexOfLinear)) {
                            _result.linear = null;
                        } else {
                            _result.linear = _cursor.getString(_cursorIndexOfLinear);
                        }
                        if (_cursor.isNull(_cursorIndexOfFullPath)) {
                            _result.fullPath = null;
                        } else {
                            _result.fullPath = _cursor.getString(_cursorIndexOfFullPath);
                        }
                        if (_cursor.isNull(_cursorIndexOfHref)) {
                            _result.href = null;
                        } else {
                            _result.href = _cursor.getString(_cursorIndexOfHref);
                        }
                        if (_cursor.isNull(_cursorIndexOfMediaOverlayPath)) {
                            _result.mediaOverlayPath = null;
                        } else {
                            _result.mediaOverlayPath = _cursor.getString(_cursorIndexOfMediaOverlayPath);
                        }
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfHasMediaOverlay);
                        _result.hasMediaOverlay = _tmp != 0;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _result.title = null;
                        } else {
                            _result.title = _cursor.getString(_cursorIndexOfTitle);
                        }
                        if (_cursor.isNull(_cursorIndexOfText)) {
                            _result.text = null;
                        } else {
                            _result.text = _cursor.getString(_cursorIndexOfText);
                        }
                        _result.scanState = _cursor.getInt(_cursorIndexOfScanState);
                        if (_cursor.isNull(_cursorIndexOfPagingInformation)) {
                            _result.pagingInformation = null;
                        } else {
                            _result.pagingInformation = _cursor.getString(_cursorIndexOfPagingInformation);
                        }
                    } else {
                        // An empty result gives null rather than an empty LocalItemRef.
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Runs even when mapping throws. The cursor is closed first, and then the
                    // pooled query is released for reuse.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Inserts the row, or replaces the stored row it clashes with, by way of the OR REPLACE
     * insert.
     */
    @Override
    public Object upsert(LocalItemRef entity, Continuation<? super kotlin.Unit> continuation) {
        return androidx.room.CoroutinesRoom.execute(database, true, new Callable<kotlin.Unit>() {
            @Override
            public kotlin.Unit call() throws Exception {
                // Commits only if setTransactionSuccessful is reached. An exception from the
                // adapter rolls the write back in endTransaction.
                database.beginTransaction();
                try {
                    insertionAdapterOfItemRef.insert(entity);
                    database.setTransactionSuccessful();
                    return kotlin.Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Clears all chapter rows of one book. If the book has no rows, nothing is deleted and no
     * error is raised.
     */
    @Override
    public Object deleteByDocument(long bookId, Continuation<? super kotlin.Unit> continuation) {
        return androidx.room.CoroutinesRoom.execute(database, true, new Callable<kotlin.Unit>() {
            @Override
            public kotlin.Unit call() throws Exception {
                // Takes the shared compiled DELETE statement. It must be released after use, which
                // happens in the finally block.
                final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteByBookStatement.acquire();
                int _argIndex = 1;
                _stmt.bindLong(_argIndex, bookId);
                database.beginTransaction();
                try {
                    // The count of deleted rows is discarded, so callers cannot tell whether any
                    // rows existed.
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return kotlin.Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    // Released after the transaction ends, so no other caller can rebind the
                    // statement while this delete still uses it.
                    deleteByBookStatement.release(_stmt);
                }
            }
        }, continuation);
    }
}
