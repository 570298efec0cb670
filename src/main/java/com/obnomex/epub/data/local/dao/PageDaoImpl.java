/*
 * Implements the Room data access for the `paging` table, where each row is a PagingInfo
 * describing a chapter's page count under a given font, size, spacing and orientation. The
 * constructor compiles one insert-or-replace adapter and two delete statements, which are kept in
 * fields and reused by the write methods. Each read acquires a pooled RoomSQLiteQuery, binds its
 * arguments and runs a Callable through CoroutinesRoom.execute, mapping cursor rows field by field
 * into PagingInfo objects. Each write runs in its own transaction. Every path closes its cursor
 * and returns its query or statement in a finally block.
 */
package com.obnomex.epub.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.epub.model.PagingInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class PageDaoImpl extends PageDao {
    private final RoomDatabase database;
    /**
     * Built once and reused by insert. Because the SQL is INSERT OR REPLACE, inserting a
     * PagingInfo whose id already exists overwrites that row instead of failing on the key.
     */
    private final EntityInsertionAdapter<PagingInfo> insertionAdapter;
    /**
     * Shared statement used by deleteByBookCode. It must be acquired, bound, executed and then
     * released, in that order, because all callers reuse the same compiled statement.
     */
    private final SharedSQLiteStatement deleteStatement;
    private final SharedSQLiteStatement deleteByIdStatement;

    public PageDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<PagingInfo>(database) {
            @Override
            public String createQuery() {
                // The column order here fixes the placeholder positions that bind fills. Position
                // 1 is id and position 14 is isDoublePagedForLandscape, so any column added or
                // moved must be matched by its bind index.
                return "INSERT OR REPLACE INTO `paging` (`id`,`code`,`bookCode`,`chapterIndex`,`numberOfPagesInChapter`,`fontName`,`fontSize`,`width`,`height`,`lineSpacing`,`verticalGapRatio`,`horizontalGapRatio`,`isPortrait`,`isDoublePagedForLandscape`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PagingInfo pagingInfo) {
                PagingInfo paging = pagingInfo;
                // The id is read through getId(), while every other column is read from a public
                // field.
                statement.bindLong(1, paging.getId());
                statement.bindLong(2, (long) paging.code);
                statement.bindLong(3, (long) paging.bookCode);
                statement.bindLong(4, (long) paging.chapterIndex);
                statement.bindLong(5, (long) paging.numberOfPagesInChapter);
                String fontName = paging.fontName;
                // A null fontName is stored as SQL NULL. The read paths check isNull and turn it
                // back into null, so null survives the round trip.
                if (fontName == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, fontName);
                }
                statement.bindLong(7, (long) paging.fontSize);
                statement.bindLong(8, (long) paging.width);
                statement.bindLong(9, (long) paging.height);
                statement.bindLong(10, (long) paging.lineSpacing);
                statement.bindDouble(11, paging.verticalGapRatio);
                statement.bindDouble(12, paging.horizontalGapRatio);
                // Booleans are stored as 1 or 0. The readers treat any nonzero value as true, so a
                // stored 2 would also read back as true.
                statement.bindLong(13, paging.isPortrait ? 1 : 0);
                statement.bindLong(14, paging.isDoublePagedForLandscape ? 1 : 0);
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM paging WHERE bookCode=?";
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM paging WHERE id=?";
            }
        };
    }

    @Override
    public Object getById(long id, Continuation<? super PagingInfo> continuation) {
        // The second argument is the number of placeholders. The query comes from a pool and is
        // handed back by release() in the Callable's finally block.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM paging WHERE id=? LIMIT 1", 1);
        query.bindLong(1, id);
        // Passing false runs the read outside a transaction. The CancellationSignal is tied to the
        // calling coroutine, so cancelling the coroutine can stop the query.
        return CoroutinesRoom.execute(this.database, false, new CancellationSignal(), new Callable<PagingInfo>() {
            @Override
            public PagingInfo call() {
                PagingInfo result;
                Cursor cursor = androidx.room.util.DBUtil.query(PageDaoImpl.this.database, query, false, null);
                try {
                    // Column indexes are resolved once, before any row is read.
                    // getColumnIndexOrThrow throws if a column is missing from the result, so a
                    // schema change surfaces here instead of as silently wrong fields.
                    int indexId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int indexCode = CursorUtil.getColumnIndexOrThrow(cursor, "code");
                    int indexBookCode = CursorUtil.getColumnIndexOrThrow(cursor, "bookCode");
                    int indexChapterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "chapterIndex");
                    int indexNumberOfPages = CursorUtil.getColumnIndexOrThrow(cursor, "numberOfPagesInChapter");
                    int indexFontName = CursorUtil.getColumnIndexOrThrow(cursor, "fontName");
                    int indexFontSize = CursorUtil.getColumnIndexOrThrow(cursor, "fontSize");
                    int indexWidth = CursorUtil.getColumnIndexOrThrow(cursor, "width");
                    int indexHeight = CursorUtil.getColumnIndexOrThrow(cursor, "height");
                    int indexLineSpacing = CursorUtil.getColumnIndexOrThrow(cursor, "lineSpacing");
                    int indexVerticalGapRatio = CursorUtil.getColumnIndexOrThrow(cursor, "verticalGapRatio");
                    int indexHorizontalGapRatio = CursorUtil.getColumnIndexOrThrow(cursor, "horizontalGapRatio");
                    int indexIsPortrait = CursorUtil.getColumnIndexOrThrow(cursor, "isPortrait");
                    int indexIsDoublePaged = CursorUtil.getColumnIndexOrThrow(cursor, "isDoublePagedForLandscape");
                    // LIMIT 1 means there is at most one row. When no row has this id, the method
                    // returns null rather than throwing.
                    if (cursor.moveToFirst()) {
                        PagingInfo row = new PagingInfo(cursor.getLong(indexId));
                        row.code = cursor.getInt(indexCode);
                        row.bookCode = cursor.getInt(indexBookCode);
                        row.chapterIndex = cursor.getInt(indexChapterIndex);
                        row.numberOfPagesInChapter = cursor.getInt(indexNumberOfPages);
                        if (cursor.isNull(indexFontName)) {
                            row.fontName = null;
                        } else {
                            row.fontName = cursor.getString(indexFontName);
                        }
                        row.fontSize = cursor.getInt(indexFontSize);
                        row.width = cursor.getInt(indexWidth);
                        row.height = cursor.getInt(indexHeight);
                        row.lineSpacing = cursor.getInt(indexLineSpacing);
                        row.verticalGapRatio = cursor.getDouble(indexVerticalGapRatio);
                        row.horizontalGapRatio = cursor.getDouble(indexHorizontalGapRatio);
                        row.isPortrait = cursor.getInt(indexIsPortrait) != 0;
                        row.isDoublePagedForLandscape = cursor.getInt(indexIsDoublePaged) != 0;
                        result = row;
                    } else {
                        result = null;
                    }
                    return result;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object getPagings(int bookCode, int numberOfPagesInChapter, Continuation<? super List<PagingInfo>> continuation) {
        // Rows must match both the book and the exact page count. Arguments are bound in SQL
        // order: bookCode first, then numberOfPagesInChapter.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM paging WHERE bookCode=? AND numberOfPagesInChapter=?", 2);
        query.bindLong(1, (long) bookCode);
        query.bindLong(2, (long) numberOfPagesInChapter);
        return CoroutinesRoom.execute(this.database, false, new CancellationSignal(), new Callable<List<PagingInfo>>() {
            @Override
            public List<PagingInfo> call() {
                Cursor cursor = androidx.room.util.DBUtil.query(PageDaoImpl.this.database, query, false, null);
                try {
                    int indexId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int indexCode = CursorUtil.getColumnIndexOrThrow(cursor, "code");
                    int indexBookCode = CursorUtil.getColumnIndexOrThrow(cursor, "bookCode");
                    int indexChapterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "chapterIndex");
                    int indexNumberOfPages = CursorUtil.getColumnIndexOrThrow(cursor, "numberOfPagesInChapter");
                    int indexFontName = CursorUtil.getColumnIndexOrThrow(cursor, "fontName");
                    int indexFontSize = CursorUtil.getColumnIndexOrThrow(cursor, "fontSize");
                    int indexWidth = CursorUtil.getColumnIndexOrThrow(cursor, "width");
                    int indexHeight = CursorUtil.getColumnIndexOrThrow(cursor, "height");
                    int indexLineSpacing = CursorUtil.getColumnIndexOrThrow(cursor, "lineSpacing");
                    int indexVerticalGapRatio = CursorUtil.getColumnIndexOrThrow(cursor, "verticalGapRatio");
                    int indexHorizontalGapRatio = CursorUtil.getColumnIndexOrThrow(cursor, "horizontalGapRatio");
                    int indexIsPortrait = CursorUtil.getColumnIndexOrThrow(cursor, "isPortrait");
                    int indexIsDoublePaged = CursorUtil.getColumnIndexOrThrow(cursor, "isDoublePagedForLandscape");
                    // The list is presized to the row count. When nothing matches, the result is
                    // an empty list, not null.
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        PagingInfo pagingInfo = new PagingInfo(cursor.getLong(indexId));
                        pagingInfo.code = cursor.getInt(indexCode);
                        pagingInfo.bookCode = cursor.getInt(indexBookCode);
                        pagingInfo.chapterIndex = cursor.getInt(indexChapterIndex);
                        pagingInfo.numberOfPagesInChapter = cursor.getInt(indexNumberOfPages);
                        if (cursor.isNull(indexFontName)) {
                            pagingInfo.fontName = null;
                        } else {
                            pagingInfo.fontName = cursor.getString(indexFontName);
                        }
                        pagingInfo.fontSize = cursor.getInt(indexFontSize);
                        pagingInfo.width = cursor.getInt(indexWidth);
                        pagingInfo.height = cursor.getInt(indexHeight);
                        pagingInfo.lineSpacing = cursor.getInt(indexLineSpacing);
                        pagingInfo.verticalGapRatio = cursor.getDouble(indexVerticalGapRatio);
                        pagingInfo.horizontalGapRatio = cursor.getDouble(indexHorizontalGapRatio);
                        pagingInfo.isPortrait = cursor.getInt(indexIsPortrait) != 0;
                        // This gives the same result as the != 0 test used elsewhere: the value is
                        // false only when the stored integer is exactly 0.
                        boolean isDoublePaged = true;
                        if (cursor.getInt(indexIsDoublePaged) == 0) {
                            isDoublePaged = false;
                        }
                        pagingInfo.isDoublePagedForLandscape = isDoublePaged;
                        arrayList.add(pagingInfo);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object insert(final PagingInfo pagingInfo, Continuation<? super Unit> continuation) {
        // Passing true makes this a write that runs in a transaction. No CancellationSignal is
        // passed here, unlike the reads.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // If setTransactionSuccessful is not reached, for example because insert throws,
                // endTransaction rolls the insert back.
                PageDaoImpl.this.database.beginTransaction();
                try {
                    PageDaoImpl.this.insertionAdapter.insert(pagingInfo);
                    PageDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    PageDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object deleteByBookCode(final long bookCode, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // The shared statement is acquired before binding. It is released only after
                // endTransaction, so no other caller can reuse it while this delete is still open.
                SupportSQLiteStatement statement = PageDaoImpl.this.deleteStatement.acquire();
                statement.bindLong(1, bookCode);
                PageDaoImpl.this.database.beginTransaction();
                try {
                    // Deleting when no row has this bookCode affects zero rows and is not treated
                    // as an error.
                    statement.executeUpdateDelete();
                    PageDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    PageDaoImpl.this.database.endTransaction();
                    PageDaoImpl.this.deleteStatement.release(statement);
                }
            }
        }, continuation);
    }
    /**
     * Rows from offset from, at most to of them, in rowid order (the order of NoteDao.getRange).
     */
    @Override
    public Object getRange(int from, int to, Continuation<? super List<PagingInfo>> continuation) {
        // The first placeholder is LIMIT and the second is OFFSET, so `to` is a count, not an end
        // position. For example, from=20 and to=10 skips 20 rows and returns the next 10. In
        // SQLite a negative LIMIT means no upper bound.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM paging LIMIT ? OFFSET ?", 2);
        query.bindLong(1, (long) to);
        query.bindLong(2, (long) from);
        return CoroutinesRoom.execute(this.database, false, new CancellationSignal(), new Callable<List<PagingInfo>>() {
            @Override
            public List<PagingInfo> call() {
                Cursor cursor = androidx.room.util.DBUtil.query(PageDaoImpl.this.database, query, false, null);
                try {
                    // Unlike getById and getPagings, each row is mapped through readRow, which
                    // looks up the column indexes again for every row.
                    ArrayList<PagingInfo> rows = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        rows.add(readRow(cursor));
                    }
                    return rows;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    /** Deletes the one row with this id, if there is one. */
    @Override
    public Object deleteById(final long id, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Same acquire, bind, transaction and release order as deleteByBookCode, but the
                // match is on id. A missing id deletes nothing.
                SupportSQLiteStatement statement = PageDaoImpl.this.deleteByIdStatement.acquire();
                statement.bindLong(1, id);
                PageDaoImpl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    PageDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    PageDaoImpl.this.database.endTransaction();
                    PageDaoImpl.this.deleteByIdStatement.release(statement);
                }
            }
        }, continuation);
    }

    /**
     * Maps the cursor's current row into a new PagingInfo. The mapping is the same as the inline
     * loops in getById and getPagings. It resolves each column index on every call and throws if a
     * column is absent. The caller must already have moved the cursor onto a valid row.
     */
    private static PagingInfo readRow(Cursor cursor) {
        PagingInfo row = new PagingInfo(cursor.getLong(CursorUtil.getColumnIndexOrThrow(cursor, "id")));
        row.code = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "code"));
        row.bookCode = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "bookCode"));
        row.chapterIndex = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "chapterIndex"));
        row.numberOfPagesInChapter = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "numberOfPagesInChapter"));
        int fontName = CursorUtil.getColumnIndexOrThrow(cursor, "fontName");
        // SQL NULL becomes a null fontName, as in the other readers.
        row.fontName = cursor.isNull(fontName) ? null : cursor.getString(fontName);
        row.fontSize = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "fontSize"));
        row.width = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "width"));
        row.height = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "height"));
        row.lineSpacing = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "lineSpacing"));
        row.verticalGapRatio = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "verticalGapRatio"));
        row.horizontalGapRatio = cursor.getDouble(CursorUtil.getColumnIndexOrThrow(cursor, "horizontalGapRatio"));
        row.isPortrait = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isPortrait")) != 0;
        row.isDoublePagedForLandscape = cursor.getInt(CursorUtil.getColumnIndexOrThrow(cursor, "isDoublePagedForLandscape")) != 0;
        return row;
    }
}
