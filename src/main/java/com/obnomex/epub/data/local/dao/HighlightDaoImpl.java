/*
 * Saves, reads and deletes book highlights in the SQLite table highlights through a Room database,
 * passing each result to the caller's Kotlin Continuation. Writes use one INSERT OR REPLACE
 * adapter and two shared DELETE statements that the constructor builds once; later calls reuse
 * them. Each write runs in its own transaction. Each read acquires a fresh pooled query, binds its
 * arguments, and maps every row of the cursor into a LocalHighlight with the same column-by-column
 * mapping. The read releases its query once the cursor is closed. The three readers and the insert
 * binder all describe the same 22 columns, so a schema change has to be made in all four places.
 */
package com.obnomex.epub.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import app.epub.model.LocalHighlight;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Backs the abstract HighlightDao. Each public method returns whatever CoroutinesRoom.execute
 * returns and runs its database work inside a Callable on Room's executor.
 */
public final class HighlightDaoImpl extends HighlightDao {
    /**
     * Every query, transaction, insertion adapter and shared statement in this class is tied to
     * this one instance, so an insert and a delete cannot see different transaction state.
     */
    private final RoomDatabase database;

    /**
     * Created once in the constructor and reused for every insert, so the SQL text is compiled
     * once, not on each call.
     */
    private final EntityInsertionAdapter<LocalHighlight> insertionAdapterOfHighlight;

    /**
     * A reusable compiled statement. Each use must acquire it, bind the id, and release it
     * afterwards so the next caller can take it again.
     */
    private final SharedSQLiteStatement deleteByIdStatement;

    /**
     * Works the same way as deleteByIdStatement, but its single placeholder is a book code rather
     * than a highlight id.
     */
    private final SharedSQLiteStatement deleteByBookStatement;

    public HighlightDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapterOfHighlight = new EntityInsertionAdapter<LocalHighlight>(database) {
            @Override
            public String createQuery() {
                // Under SQLite's OR REPLACE, a new row that clashes with an existing one on a key
                // or unique constraint deletes the old row and writes the new one. Saving a
                // highlight whose id is already stored therefore overwrites it instead of failing.
                return "INSERT OR REPLACE INTO `highlights` (`id`,`bookCode`,`code`,`chapterIndex`,`pagePositionInBook`,`pagePositionInChapter`,`startIndex`,`endIndex`,`startOffset`,`endOffset`,`color`,`text`,`left`,`top`,`note`,`isNote`,`isOpen`,`datetime`,`forSearch`,`style`,`pageIndex`,`isTemporary`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Placeholder positions 1 to 22 follow the column list in createQuery one for one.
            // Adding, removing or reordering a column means editing both together; if the types
            // still fit, a mismatch writes values into the wrong columns with no error.
            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt,
                    LocalHighlight value) {
                // The id is the only value read through a getter; all the others are read directly
                // from public fields.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.bookCode);
                stmt.bindLong(3, value.code);
                stmt.bindLong(4, value.chapterIndex);
                stmt.bindDouble(5, value.pagePositionInBook);
                stmt.bindDouble(6, value.pagePositionInChapter);
                stmt.bindLong(7, value.startIndex);
                stmt.bindLong(8, value.endIndex);
                stmt.bindLong(9, value.startOffset);
                stmt.bindLong(10, value.endOffset);
                stmt.bindLong(11, value.color);
                // The nullable string columns text, note and datetime are bound as SQL NULL
                // instead of being passed to bindString. The readers below turn NULL back into a
                // Java null.
                if (value.text == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.text);
                }
                stmt.bindLong(13, value.left);
                stmt.bindLong(14, value.top);
                if (value.note == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.note);
                }
                // Booleans are stored as the integers 1 or 0. The readers treat any nonzero value
                // as true, so true is stored as 1 and read back as true.
                final int tmp = value.isNote ? 1 : 0;
                stmt.bindLong(16, tmp);
                final int tmp_1 = value.isOpen ? 1 : 0;
                stmt.bindLong(17, tmp_1);
                if (value.datetime == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.datetime);
                }
                final int tmp_2 = value.forSearch ? 1 : 0;
                stmt.bindLong(19, tmp_2);
                stmt.bindLong(20, value.style);
                stmt.bindLong(21, value.pageIndex);
                final int tmp_3 = value.isTemporary ? 1 : 0;
                stmt.bindLong(22, tmp_3);
            }
        };
        // Deletes at most the rows whose id equals the single bound argument. An unknown id
        // deletes nothing and raises no error.
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM highlights WHERE id=?";
            }
        };
        // Removes every highlight of one book in a single statement, whatever its chapter or page.
        this.deleteByBookStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM highlights WHERE bookCode=?";
            }
        };
    }

    /**
     * Returns every stored highlight unfiltered and in no set order. An empty table yields an
     * empty list, never null.
     */
    @Override
    public Object getAll(Continuation<? super List<LocalHighlight>> continuation) {
        final String _sql = "SELECT * FROM highlights";
        // The 0 is the number of placeholders in the SQL. The query object comes from a shared
        // pool, and the finally block below gives it back.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        // The false means this read does not open a transaction. The Callable runs on Room's query
        // executor, and its return value resumes the continuation.
        return androidx.room.CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<LocalHighlight>>() {
            @Override
            public List<LocalHighlight> call() throws Exception {
                // The cursor is neither copied nor given a cancellation signal here (the false and
                // null arguments). The loop below reads the live cursor directly.
                final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
                try {
                    // Column positions are looked up by name once, before the loop, so the column
                    // order of SELECT * does not matter. If a named column is missing, this
                    // throws, and the finally block still closes the cursor.
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfBookCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bookCode");
                    final int _cursorIndexOfCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "code");
                    final int _cursorIndexOfChapterIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chapterIndex");
                    final int _cursorIndexOfPagePositionInBook = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pagePositionInBook");
                    final int _cursorIndexOfPagePositionInChapter = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pagePositionInChapter");
                    final int _cursorIndexOfStartIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "startIndex");
                    final int _cursorIndexOfEndIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "endIndex");
                    final int _cursorIndexOfStartOffset = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "startOffset");
                    final int _cursorIndexOfEndOffset = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "endOffset");
                    final int _cursorIndexOfColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "color");
                    final int _cursorIndexOfText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                    final int _cursorIndexOfLeft = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "left");
                    final int _cursorIndexOfTop = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "top");
                    final int _cursorIndexOfNote = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "note");
                    final int _cursorIndexOfIsNote = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isNote");
                    final int _cursorIndexOfIsOpen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isOpen");
                    final int _cursorIndexOfDatetime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
                    final int _cursorIndexOfForSearch = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "forSearch");
                    final int _cursorIndexOfStyle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "style");
                    final int _cursorIndexOfPageIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pageIndex");
                    final int _cursorIndexOfIsTemporary = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isTemporary");
                    // Sized to the row count up front so the list does not grow while filling. A
                    // count of 0 gives an empty list.
                    final List<LocalHighlight> _result = new ArrayList<LocalHighlight>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final LocalHighlight _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        // Only the id goes through the constructor; every other field is assigned
                        // after construction.
                        _item = new LocalHighlight(_tmpId);
                        _item.bookCode = _cursor.getInt(_cursorIndexOfBookCode);
                        _item.code = _cursor.getInt(_cursorIndexOfCode);
                        _item.chapterIndex = _cursor.getInt(_cursorIndexOfChapterIndex);
                        _item.pagePositionInBook = _cursor.getDouble(_cursorIndexOfPagePositionInBook);
                        _item.pagePositionInChapter = _cursor.getDouble(_cursorIndexOfPagePositionInChapter);
                        _item.startIndex = _cursor.getInt(_cursorIndexOfStartIndex);
                        _item.endIndex = _cursor.getInt(_cursorIndexOfEndIndex);
                        _item.startOffset = _cursor.getInt(_cursorIndexOfStartOffset);
                        _item.endOffset = _cursor.getInt(_cursorIndexOfEndOffset);
                        _item.color = _cursor.getInt(_cursorIndexOfColor);
                        // The isNull check runs before getString so that a NULL column becomes a
                        // Java null explicitly. The same pattern repeats for note and datetime.
                        if (_cursor.isNull(_cursorIndexOfText)) {
                            _item.text = null;
                        } else {
                            _item.text = _cursor.getString(_cursorIndexOfText);
                        }
                        _item.left = _cursor.getInt(_cursorIndexOfLeft);
                        _item.top = _cursor.getInt(_cursorIndexOfTop);
                        if (_cursor.isNull(_cursorIndexOfNote)) {
                            _item.note = null;
                        } else {
                            _item.note = _cursor.getString(_cursorIndexOfNote);
                        }
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsNote);
                        // Any stored nonzero integer reads as true. For example, 1 gives true and
                        // 0 gives false, matching how bind writes them.
                        _item.isNote = _tmp != 0;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsOpen);
                        _item.isOpen = _tmp_1 != 0;
                        if (_cursor.isNull(_cursorIndexOfDatetime)) {
                            _item.datetime = null;
                        } else {
                            _item.datetime = _cursor.getString(_cursorIndexOfDatetime);
                        }
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfForSearch);
                        _item.forSearch = _tmp_2 != 0;
                        _item.style = _cursor.getInt(_cursorIndexOfStyle);
                        _item.pageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsTemporary);
                        _item.isTemporary = _tmp_3 != 0;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Returns all highlights whose bookCode equals bookId, or an empty list if that book has none.
     */
    @Override
    public Object getByDocument(long bookId,
            Continuation<? super List<LocalHighlight>> continuation) {
        final String _sql = "SELECT * FROM highlights WHERE bookCode=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // Placeholder positions start at 1, not 0. The value is bound before the Callable runs, so
        // the query is complete when it reaches the executor.
        _statement.bindLong(_argIndex, bookId);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return androidx.room.CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<LocalHighlight>>() {
            @Override
            public List<LocalHighlight> call() throws Exception {
                // From here on the mapping matches getAll field for field, so any change to a
                // column must be copied into every reader.
                final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfBookCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bookCode");
                    final int _cursorIndexOfCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "code");
                    final int _cursorIndexOfChapterIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chapterIndex");
                    final int _cursorIndexOfPagePositionInBook = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pagePositionInBook");
                    final int _cursorIndexOfPagePositionInChapter = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pagePositionInChapter");
                    final int _cursorIndexOfStartIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "startIndex");
                    final int _cursorIndexOfEndIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "endIndex");
                    final int _cursorIndexOfStartOffset = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "startOffset");
                    final int _cursorIndexOfEndOffset = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "endOffset");
                    final int _cursorIndexOfColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "color");
                    final int _cursorIndexOfText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                    final int _cursorIndexOfLeft = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "left");
                    final int _cursorIndexOfTop = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "top");
                    final int _cursorIndexOfNote = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "note");
                    final int _cursorIndexOfIsNote = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isNote");
                    final int _cursorIndexOfIsOpen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isOpen");
                    final int _cursorIndexOfDatetime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
                    final int _cursorIndexOfForSearch = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "forSearch");
                    final int _cursorIndexOfStyle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "style");
                    final int _cursorIndexOfPageIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pageIndex");
                    final int _cursorIndexOfIsTemporary = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isTemporary");
                    final List<LocalHighlight> _result = new ArrayList<LocalHighlight>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final LocalHighlight _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item = new LocalHighlight(_tmpId);
                        _item.bookCode = _cursor.getInt(_cursorIndexOfBookCode);
                        _item.code = _cursor.getInt(_cursorIndexOfCode);
                        _item.chapterIndex = _cursor.getInt(_cursorIndexOfChapterIndex);
                        _item.pagePositionInBook = _cursor.getDouble(_cursorIndexOfPagePositionInBook);
                        _item.pagePositionInChapter = _cursor.getDouble(_cursorIndexOfPagePositionInChapter);
                        _item.startIndex = _cursor.getInt(_cursorIndexOfStartIndex);
                        _item.endIndex = _cursor.getInt(_cursorIndexOfEndIndex);
                        _item.startOffset = _cursor.getInt(_cursorIndexOfStartOffset);
                        _item.endOffset = _cursor.getInt(_cursorIndexOfEndOffset);
                        _item.color = _cursor.getInt(_cursorIndexOfColor);
                        if (_cursor.isNull(_cursorIndexOfText)) {
                            _item.text = null;
                        } else {
                            _item.text = _cursor.getString(_cursorIndexOfText);
                        }
                        _item.left = _cursor.getInt(_cursorIndexOfLeft);
                        _item.top = _cursor.getInt(_cursorIndexOfTop);
                        if (_cursor.isNull(_cursorIndexOfNote)) {
                            _item.note = null;
                        } else {
                            _item.note = _cursor.getString(_cursorIndexOfNote);
                        }
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsNote);
                        _item.isNote = _tmp != 0;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsOpen);
                        _item.isOpen = _tmp_1 != 0;
                        if (_cursor.isNull(_cursorIndexOfDatetime)) {
                            _item.datetime = null;
                        } else {
                            _item.datetime = _cursor.getString(_cursorIndexOfDatetime);
                        }
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfForSearch);
                        _item.forSearch = _tmp_2 != 0;
                        _item.style = _cursor.getInt(_cursorIndexOfStyle);
                        _item.pageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsTemporary);
                        _item.isTemporary = _tmp_3 != 0;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Despite the method's name, no page numbers are involved: it returns the highlights of one
     * chapter of one book, matching bookCode and chapterIndex exactly.
     */
    @Override
    public Object getByPageRange(int chapterIndex, long bookId, Continuation<? super List<LocalHighlight>> continuation) {
        // The placeholders are ordered bookCode first and chapterIndex second, which is the
        // reverse of the parameter order.
        final String _sql = "SELECT * FROM highlights where bookCode=? AND chapterIndex=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // The arguments are bound to match the SQL order, not the parameter order. For example,
        // getByPageRange(3, 42, c) binds 42 to bookCode and 3 to chapterIndex, selecting chapter 3
        // of book 42.
        _statement.bindLong(_argIndex, bookId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, chapterIndex);
        final CancellationSignal _cancellationSignal = new CancellationSignal();
        return androidx.room.CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<LocalHighlight>>() {
            @Override
            public List<LocalHighlight> call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfBookCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "bookCode");
                    final int _cursorIndexOfCode = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "code");
                    final int _cursorIndexOfChapterIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chapterIndex");
                    final int _cursorIndexOfPagePositionInBook = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pagePositionInBook");
                    final int _cursorIndexOfPagePositionInChapter = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pagePositionInChapter");
                    final int _cursorIndexOfStartIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "startIndex");
                    final int _cursorIndexOfEndIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "endIndex");
                    final int _cursorIndexOfStartOffset = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "startOffset");
                    final int _cursorIndexOfEndOffset = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "endOffset");
                    final int _cursorIndexOfColor = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "color");
                    final int _cursorIndexOfText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "text");
                    final int _cursorIndexOfLeft = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "left");
                    final int _cursorIndexOfTop = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "top");
                    final int _cursorIndexOfNote = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "note");
                    final int _cursorIndexOfIsNote = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isNote");
                    final int _cursorIndexOfIsOpen = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isOpen");
                    final int _cursorIndexOfDatetime = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "datetime");
                    final int _cursorIndexOfForSearch = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "forSearch");
                    final int _cursorIndexOfStyle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "style");
                    final int _cursorIndexOfPageIndex = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "pageIndex");
                    final int _cursorIndexOfIsTemporary = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "isTemporary");
                    // With no ORDER BY, rows come back in whatever order SQLite returns them, and
                    // callers cannot rely on any ordering by position.
                    final List<LocalHighlight> _result = new ArrayList<LocalHighlight>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final LocalHighlight _item;
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item = new LocalHighlight(_tmpId);
                        _item.bookCode = _cursor.getInt(_cursorIndexOfBookCode);
                        _item.code = _cursor.getInt(_cursorIndexOfCode);
                        _item.chapterIndex = _cursor.getInt(_cursorIndexOfChapterIndex);
                        _item.pagePositionInBook = _cursor.getDouble(_cursorIndexOfPagePositionInBook);
                        _item.pagePositionInChapter = _cursor.getDouble(_cursorIndexOfPagePositionInChapter);
                        _item.startIndex = _cursor.getInt(_cursorIndexOfStartIndex);
                        _item.endIndex = _cursor.getInt(_cursorIndexOfEndIndex);
                        _item.startOffset = _cursor.getInt(_cursorIndexOfStartOffset);
                        _item.endOffset = _cursor.getInt(_cursorIndexOfEndOffset);
                        _item.color = _cursor.getInt(_cursorIndexOfColor);
                        if (_cursor.isNull(_cursorIndexOfText)) {
                            _item.text = null;
                        } else {
                            _item.text = _cursor.getString(_cursorIndexOfText);
                        }
                        _item.left = _cursor.getInt(_cursorIndexOfLeft);
                        _item.top = _cursor.getInt(_cursorIndexOfTop);
                        if (_cursor.isNull(_cursorIndexOfNote)) {
                            _item.note = null;
                        } else {
                            _item.note = _cursor.getString(_cursorIndexOfNote);
                        }
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsNote);
                        _item.isNote = _tmp != 0;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsOpen);
                        _item.isOpen = _tmp_1 != 0;
                        if (_cursor.isNull(_cursorIndexOfDatetime)) {
                            _item.datetime = null;
                        } else {
                            _item.datetime = _cursor.getString(_cursorIndexOfDatetime);
                        }
                        final int _tmp_2;
                        _tmp_2 = _cursor.getInt(_cursorIndexOfForSearch);
                        _item.forSearch = _tmp_2 != 0;
                        _item.style = _cursor.getInt(_cursorIndexOfStyle);
                        _item.pageIndex = _cursor.getInt(_cursorIndexOfPageIndex);
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfIsTemporary);
                        _item.isTemporary = _tmp_3 != 0;
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Writes one highlight, replacing any stored row that clashes with it on a key or unique
     * constraint, as explained at createQuery.
     */
    @Override
    public Object insert(LocalHighlight highlight, Continuation<? super kotlin.Unit> continuation) {
        // The true marks this as a write, so Room routes it to its transaction executor rather
        // than the query executor.
        return androidx.room.CoroutinesRoom.execute(database, true, new Callable<kotlin.Unit>() {
            @Override
            public kotlin.Unit call() throws Exception {
                // The insert runs in a transaction that commits only if setTransactionSuccessful
                // is reached. An exception thrown by the adapter skips that call, so
                // endTransaction rolls back.
                database.beginTransaction();
                try {
                    insertionAdapterOfHighlight.insert(highlight);
                    database.setTransactionSuccessful();
                    return kotlin.Unit.INSTANCE;
                } finally {
                    // In a finally block so the transaction always closes. Leaving it open would
                    // block every later write on this database.
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Removes the highlight with this id, if any. The number of deleted rows is not reported back.
     */
    @Override
    public Object deleteById(long id, Continuation<? super kotlin.Unit> continuation) {
        return androidx.room.CoroutinesRoom.execute(database, true, new Callable<kotlin.Unit>() {
            @Override
            public kotlin.Unit call() throws Exception {
                // Takes the shared compiled statement, or a fresh one if another call is already
                // holding it. The release below makes it available again.
                final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
                int _argIndex = 1;
                // Binding happens before the transaction starts, because the argument depends only
                // on id and not on database state.
                _stmt.bindLong(_argIndex, id);
                database.beginTransaction();
                try {
                    // executeUpdateDelete returns the number of rows removed. That count is
                    // discarded, so deleting 0 rows and deleting 1 row look the same to the
                    // caller.
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return kotlin.Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    // Released only after endTransaction, so the statement is never handed to
                    // another caller while this transaction still uses it.
                    deleteByIdStatement.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Deletes every highlight of one book. The parameter named id is bound to bookCode, not to a
     * highlight id.
     */
    @Override
    public Object deleteByDocument(long id, Continuation<? super kotlin.Unit> continuation) {
        return androidx.room.CoroutinesRoom.execute(database, true, new Callable<kotlin.Unit>() {
            @Override
            public kotlin.Unit call() throws Exception {
                final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteByBookStatement.acquire();
                int _argIndex = 1;
                // Binds the book code to the single placeholder of DELETE FROM highlights WHERE
                // bookCode=?.
                _stmt.bindLong(_argIndex, id);
                database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return kotlin.Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    deleteByBookStatement.release(_stmt);
                }
            }
        }, continuation);
    }
}
