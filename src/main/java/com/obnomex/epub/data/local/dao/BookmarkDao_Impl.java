/*
 * Stores, reads and deletes bookmark rows in the `bookmarks` table of a Room database by
 * implementing BookmarkDao with suspend-style methods that take a Continuation and return an
 * Object. Each read acquires a RoomSQLiteQuery, binds its arguments, and hands
 * CoroutinesRoom.execute a Callable that walks the cursor and copies each row into a new
 * EpubBookmark. Each write runs inside an explicit transaction. Inserts go through one
 * EntityInsertionAdapter whose statement binds 21 columns in a fixed order, and the two deletes
 * reuse SharedSQLiteStatement objects that are acquired, bound, executed and released on every
 * call. The three readers map columns the same way, so a change to the table's columns must be
 * mirrored in the column list, the bind method and each reader.
 */
package com.obnomex.epub.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;

import app.epub.model.EpubBookmark;
import androidx.sqlite.db.SupportSQLiteStatement;
import com.obnomex.epub.data.local.EpubLocalHelper;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * Holds the database together with the insert adapter and delete statements, which the constructor
 * builds once against that same database; every later call borrows from these objects instead of
 * building new ones.
 */
public final class BookmarkDao_Impl extends BookmarkDao {
    /**
     * Every query, transaction and shared statement in this class runs against this single
     * database, which the constructor receives.
     */
    private final RoomDatabase database;
    /**
     * Compiled once and handed out again on later calls; deleteByDocument pairs each acquire with
     * a release in its finally block so the statement can be reused.
     */
    private final SharedSQLiteStatement deleteByBookCodeStatement;
    /**
     * Works like the bookCode statement but matches on id; deleteById pairs each acquire with a
     * release in its finally block.
     */
    private final SharedSQLiteStatement deleteByIdStatement;
    private final EpubLocalHelper converters = new EpubLocalHelper();
    /**
     * Supplies the SQL and the binder for one EpubBookmark; insert() calls it only while its own
     * transaction is open.
     */
    private final EntityInsertionAdapter<EpubBookmark> insertionAdapter;

    public BookmarkDao_Impl(RoomDatabase database) {
        this.database = database;
        // The anonymous subclass provides createQuery and bind; EntityInsertionAdapter compiles
        // the SQL and calls bind with each entity it is asked to insert.
        this.insertionAdapter = new EntityInsertionAdapter<EpubBookmark>(database) {
            @Override // androidx.room.EntityInsertionAdapter
            public String createQuery() {
                // INSERT OR REPLACE makes a row that clashes with a primary key or unique
                // constraint replace the existing row instead of failing, so inserting a bookmark
                // with an existing id overwrites it. The 21 placeholders follow the column list in
                // order, and bind must use the same numbering.
                return "INSERT OR REPLACE INTO `bookmarks` (`id`,`code`,`bookCode`,`chapterIndex`,`numberOfChaptersInBook`,`pageIndex`,`numberOfPagesInChapter`,`chapterTitle`,`highlightsInPage`,`pagePositionInChapter`,`pagePositionInBook`,`pageDescription`,`startIndex`,`endIndex`,`startOffset`,`endOffset`,`datetime`,`pageIndexInBook`,`numberOfPagesInBook`,`firstCharacterOffsetInPage`,`textLengthInPage`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override // androidx.room.EntityInsertionAdapter
            public void bind(SupportSQLiteStatement statement, EpubBookmark epubBookmark) {
                // Placeholder numbers are 1-based and follow the column list: id is 1, code is 2,
                // bookCode is 3, and so on up to textLengthInPage at 21. bindLong widens the int
                // fields to long.
                statement.bindLong(1, epubBookmark.getId());
                statement.bindLong(2, epubBookmark.code);
                statement.bindLong(3, epubBookmark.bookCode);
                statement.bindLong(4, epubBookmark.chapterIndex);
                statement.bindLong(5, epubBookmark.numberOfChaptersInBook);
                statement.bindLong(6, epubBookmark.pageIndex);
                statement.bindLong(7, epubBookmark.numberOfPagesInChapter);
                // A nullable string needs an explicit bindNull, because bindString does not take
                // null. The same pattern repeats for pageDescription at 12 and datetime at 17.
                String chapterTitle = epubBookmark.chapterTitle;
                if (chapterTitle == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, chapterTitle);
                }
                // highlightsInPage is always stored as an empty string
                Objects.requireNonNull(BookmarkDao_Impl.this.converters);
                statement.bindString(9, "");
                // The two position fields are bound as doubles, so fractional values survive the
                // round trip; the readers fetch them back with getDouble.
                statement.bindDouble(10, epubBookmark.pagePositionInChapter);
                statement.bindDouble(11, epubBookmark.pagePositionInBook);
                String pageDescription = epubBookmark.pageDescription;
                if (pageDescription == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, pageDescription);
                }
                // Placeholders 13 to 16 hold the start and end indexes and offsets as longs; the
                // readers narrow them back with getInt.
                statement.bindLong(13, epubBookmark.startIndex);
                statement.bindLong(14, epubBookmark.endIndex);
                statement.bindLong(15, epubBookmark.startOffset);
                statement.bindLong(16, epubBookmark.endOffset);
                String datetime = epubBookmark.datetime;
                if (datetime == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, datetime);
                }
                // These four fields complete the 21 placeholders. Adding a column means extending
                // both the column list and this bind sequence with the next number.
                statement.bindLong(18, epubBookmark.pageIndexInBook);
                statement.bindLong(19, epubBookmark.numberOfPagesInBook);
                statement.bindLong(20, epubBookmark.firstCharacterOffsetInPage);
                statement.bindLong(21, epubBookmark.textLengthInPage);
            }
        };
        // Removes every row whose id equals the value that deleteById binds at position 1.
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM bookmarks WHERE id=?";
            }
        };
        // Removes every bookmark row whose bookCode matches, in a single statement;
        // deleteByDocument binds the value at position 1.
        this.deleteByBookCodeStatement = new SharedSQLiteStatement(database) {
            @Override // androidx.room.SharedSQLiteStatement
            public String createQuery() {
                return "DELETE FROM bookmarks WHERE bookCode=?";
            }
        };
    }

    /**
     * Returns every bookmark in the order SQLite yields the rows, because the query has no ORDER
     * BY. An empty table gives an empty list, not null.
     */
    @Override // com.obnomex.epub.data.local.dao.BookmarkDao
    public Object getAll(Continuation<? super List<EpubBookmark>> continuation) {
        // The second argument to acquire is the number of bind arguments, which is zero here
        // because the query has no placeholders.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM bookmarks", 0);
        // The false flag runs the read outside a transaction. The Callable runs away from the
        // caller's thread, and the returned Object is either the list or the coroutine suspension
        // marker.
        return androidx.room.CoroutinesRoom.execute(this.database, false, new CancellationSignal(), new Callable<List<EpubBookmark>>() {
            @Override // java.util.concurrent.Callable
            public List<EpubBookmark> call() {
                // Opens the cursor over the query's result. Column indexes are looked up by name
                // once, before the row loop, so reading each row is a plain index access.
                Cursor cursor = androidx.room.util.DBUtil.query(BookmarkDao_Impl.this.database, query, false, null);
                try {
                    // getColumnIndexOrThrow throws IllegalArgumentException when a name is absent,
                    // so a result set that lacks any of these 21 columns fails the whole read
                    // instead of returning half-filled objects.
                    int indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int indexOfCode = CursorUtil.getColumnIndexOrThrow(cursor, "code");
                    int indexOfBookCode = CursorUtil.getColumnIndexOrThrow(cursor, "bookCode");
                    int indexOfChapterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "chapterIndex");
                    int indexOfNumberOfChaptersInBook = CursorUtil.getColumnIndexOrThrow(cursor, "numberOfChaptersInBook");
                    int indexOfPageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pageIndex");
                    int indexOfNumberOfPagesInChapter = CursorUtil.getColumnIndexOrThrow(cursor, "numberOfPagesInChapter");
                    int indexOfChapterTitle = CursorUtil.getColumnIndexOrThrow(cursor, "chapterTitle");
                    int indexOfHighlightsInPage = CursorUtil.getColumnIndexOrThrow(cursor, "highlightsInPage");
                    int indexOfPagePositionInChapter = CursorUtil.getColumnIndexOrThrow(cursor, "pagePositionInChapter");
                    int indexOfPagePositionInBook = CursorUtil.getColumnIndexOrThrow(cursor, "pagePositionInBook");
                    int indexOfPageDescription = CursorUtil.getColumnIndexOrThrow(cursor, "pageDescription");
                    int indexOfStartIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startIndex");
                    int indexOfEndIndex = CursorUtil.getColumnIndexOrThrow(cursor, "endIndex");
                    int indexOfStartOffset = CursorUtil.getColumnIndexOrThrow(cursor, "startOffset");
                    int indexOfEndOffset = CursorUtil.getColumnIndexOrThrow(cursor, "endOffset");
                    int indexOfDatetime = CursorUtil.getColumnIndexOrThrow(cursor, "datetime");
                    int indexOfPageIndexInBook = CursorUtil.getColumnIndexOrThrow(cursor, "pageIndexInBook");
                    int indexOfNumberOfPagesInBook = CursorUtil.getColumnIndexOrThrow(cursor, "numberOfPagesInBook");
                    int indexOfFirstCharacterOffsetInPage = CursorUtil.getColumnIndexOrThrow(cursor, "firstCharacterOffsetInPage");
                    int indexOfTextLengthInPage = CursorUtil.getColumnIndexOrThrow(cursor, "textLengthInPage");
                    // Sized to the cursor's row count so the list never has to grow. The raw
                    // ArrayList is returned as the List<EpubBookmark> the Callable declares.
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(indexOfId);
                        // The id is passed through the constructor, and every other field is
                        // assigned directly afterwards, so EpubBookmark must expose these fields
                        // as writable.
                        EpubBookmark epubBookmark = new EpubBookmark(id);
                        // Integer columns are read with getInt to match the int fields they fill,
                        // even though bookCode is bound as a long in the filtered queries.
                        epubBookmark.code = cursor.getInt(indexOfCode);
                        epubBookmark.bookCode = cursor.getInt(indexOfBookCode);
                        epubBookmark.chapterIndex = cursor.getInt(indexOfChapterIndex);
                        epubBookmark.numberOfChaptersInBook = cursor.getInt(indexOfNumberOfChaptersInBook);
                        epubBookmark.pageIndex = cursor.getInt(indexOfPageIndex);
                        epubBookmark.numberOfPagesInChapter = cursor.getInt(indexOfNumberOfPagesInChapter);
                        // A SQL NULL becomes a Java null, mirroring the bindNull used on insert,
                        // so a bookmark saved without a chapter title reads back without one.
                        if (cursor.isNull(indexOfChapterTitle)) {
                            epubBookmark.chapterTitle = null;
                        } else {
                            epubBookmark.chapterTitle = cursor.getString(indexOfChapterTitle);
                        }
                        if (!cursor.isNull(indexOfHighlightsInPage)) {
                            cursor.getString(indexOfHighlightsInPage);
                        }
                        // highlightsInPage is not restored from the database
                        Objects.requireNonNull(BookmarkDao_Impl.this.converters);
                        epubBookmark.highlightsInPage = null;
                        epubBookmark.pagePositionInChapter = cursor.getDouble(indexOfPagePositionInChapter);
                        epubBookmark.pagePositionInBook = cursor.getDouble(indexOfPagePositionInBook);
                        if (cursor.isNull(indexOfPageDescription)) {
                            epubBookmark.pageDescription = null;
                        } else {
                            epubBookmark.pageDescription = cursor.getString(indexOfPageDescription);
                        }
                        epubBookmark.startIndex = cursor.getInt(indexOfStartIndex);
                        epubBookmark.endIndex = cursor.getInt(indexOfEndIndex);
                        epubBookmark.startOffset = cursor.getInt(indexOfStartOffset);
                        epubBookmark.endOffset = cursor.getInt(indexOfEndOffset);
                        if (cursor.isNull(indexOfDatetime)) {
                            epubBookmark.datetime = null;
                        } else {
                            epubBookmark.datetime = cursor.getString(indexOfDatetime);
                        }
                        epubBookmark.pageIndexInBook = cursor.getInt(indexOfPageIndexInBook);
                        epubBookmark.numberOfPagesInBook = cursor.getInt(indexOfNumberOfPagesInBook);
                        epubBookmark.firstCharacterOffsetInPage = cursor.getInt(indexOfFirstCharacterOffsetInPage);
                        epubBookmark.textLengthInPage = cursor.getInt(indexOfTextLengthInPage);
                        // Each row becomes a fresh object appended in cursor order, so the list
                        // order matches the order of the result set.
                        arrayList.add(epubBookmark);
                    }
                    return arrayList;
                } finally {
                    // The finally block runs whether mapping succeeds or throws. It closes the
                    // cursor and returns the query object to Room's pool; the query is acquired
                    // outside the Callable, so each call owns its own instance until this point.
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    /**
     * Despite its name, this filters on bookCode and chapterIndex, not on any page column. For
     * example, bookCode 7 with chapterIndex 3 returns only rows where both columns equal those
     * values, and no match gives an empty list.
     */
    @Override // com.obnomex.epub.data.local.dao.BookmarkDao
    public Object getByDocumentAndPage(final long bookCode, final int chapterIndex, Continuation<? super List<EpubBookmark>> continuation) {
        // Two argument slots are reserved: placeholder 1 takes bookCode and placeholder 2 takes
        // chapterIndex, which is widened to long. Binding happens immediately, before the Callable
        // runs on another thread.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM bookmarks WHERE bookCode=? AND chapterIndex=?", 2);
        query.bindLong(1, bookCode);
        query.bindLong(2, chapterIndex);
        return androidx.room.CoroutinesRoom.execute(this.database, false, new CancellationSignal(), new Callable<List<EpubBookmark>>() {
            @Override // java.util.concurrent.Callable
            public List<EpubBookmark> call() {
                // Row mapping is identical to getAll's, including the getColumnIndexOrThrow
                // checks, so a change to the bookmark columns must be copied here too.
                Cursor cursor = androidx.room.util.DBUtil.query(BookmarkDao_Impl.this.database, query, false, null);
                try {
                    int indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int indexOfCode = CursorUtil.getColumnIndexOrThrow(cursor, "code");
                    int indexOfBookCode = CursorUtil.getColumnIndexOrThrow(cursor, "bookCode");
                    int indexOfChapterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "chapterIndex");
                    int indexOfNumberOfChaptersInBook = CursorUtil.getColumnIndexOrThrow(cursor, "numberOfChaptersInBook");
                    int indexOfPageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pageIndex");
                    int indexOfNumberOfPagesInChapter = CursorUtil.getColumnIndexOrThrow(cursor, "numberOfPagesInChapter");
                    int indexOfChapterTitle = CursorUtil.getColumnIndexOrThrow(cursor, "chapterTitle");
                    int indexOfHighlightsInPage = CursorUtil.getColumnIndexOrThrow(cursor, "highlightsInPage");
                    int indexOfPagePositionInChapter = CursorUtil.getColumnIndexOrThrow(cursor, "pagePositionInChapter");
                    int indexOfPagePositionInBook = CursorUtil.getColumnIndexOrThrow(cursor, "pagePositionInBook");
                    int indexOfPageDescription = CursorUtil.getColumnIndexOrThrow(cursor, "pageDescription");
                    int indexOfStartIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startIndex");
                    int indexOfEndIndex = CursorUtil.getColumnIndexOrThrow(cursor, "endIndex");
                    int indexOfStartOffset = CursorUtil.getColumnIndexOrThrow(cursor, "startOffset");
                    int indexOfEndOffset = CursorUtil.getColumnIndexOrThrow(cursor, "endOffset");
                    int indexOfDatetime = CursorUtil.getColumnIndexOrThrow(cursor, "datetime");
                    int indexOfPageIndexInBook = CursorUtil.getColumnIndexOrThrow(cursor, "pageIndexInBook");
                    int indexOfNumberOfPagesInBook = CursorUtil.getColumnIndexOrThrow(cursor, "numberOfPagesInBook");
                    int indexOfFirstCharacterOffsetInPage = CursorUtil.getColumnIndexOrThrow(cursor, "firstCharacterOffsetInPage");
                    int indexOfTextLengthInPage = CursorUtil.getColumnIndexOrThrow(cursor, "textLengthInPage");
                    // The list is pre-sized to the number of rows that match both conditions.
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(indexOfId);
                        EpubBookmark epubBookmark = new EpubBookmark(id);
                        epubBookmark.code = cursor.getInt(indexOfCode);
                        epubBookmark.bookCode = cursor.getInt(indexOfBookCode);
                        epubBookmark.chapterIndex = cursor.getInt(indexOfChapterIndex);
                        epubBookmark.numberOfChaptersInBook = cursor.getInt(indexOfNumberOfChaptersInBook);
                        epubBookmark.pageIndex = cursor.getInt(indexOfPageIndex);
                        epubBookmark.numberOfPagesInChapter = cursor.getInt(indexOfNumberOfPagesInChapter);
                        if (cursor.isNull(indexOfChapterTitle)) {
                            epubBookmark.chapterTitle = null;
                        } else {
                            epubBookmark.chapterTitle = cursor.getString(indexOfChapterTitle);
                        }
                        if (!cursor.isNull(indexOfHighlightsInPage)) {
                            cursor.getString(indexOfHighlightsInPage);
                        }
                        // highlightsInPage is not restored from the database
                        Objects.requireNonNull(BookmarkDao_Impl.this.converters);
                        epubBookmark.highlightsInPage = null;
                        epubBookmark.pagePositionInChapter = cursor.getDouble(indexOfPagePositionInChapter);
                        epubBookmark.pagePositionInBook = cursor.getDouble(indexOfPagePositionInBook);
                        if (cursor.isNull(indexOfPageDescription)) {
                            epubBookmark.pageDescription = null;
                        } else {
                            epubBookmark.pageDescription = cursor.getString(indexOfPageDescription);
                        }
                        epubBookmark.startIndex = cursor.getInt(indexOfStartIndex);
                        epubBookmark.endIndex = cursor.getInt(indexOfEndIndex);
                        epubBookmark.startOffset = cursor.getInt(indexOfStartOffset);
                        epubBookmark.endOffset = cursor.getInt(indexOfEndOffset);
                        if (cursor.isNull(indexOfDatetime)) {
                            epubBookmark.datetime = null;
                        } else {
                            epubBookmark.datetime = cursor.getString(indexOfDatetime);
                        }
                        epubBookmark.pageIndexInBook = cursor.getInt(indexOfPageIndexInBook);
                        epubBookmark.numberOfPagesInBook = cursor.getInt(indexOfNumberOfPagesInBook);
                        epubBookmark.firstCharacterOffsetInPage = cursor.getInt(indexOfFirstCharacterOffsetInPage);
                        epubBookmark.textLengthInPage = cursor.getInt(indexOfTextLengthInPage);
                        arrayList.add(epubBookmark);
                    }
                    return arrayList;
                } finally {
                    // Closes the cursor and releases the two-argument query whether or not the
                    // mapping threw.
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    /**
     * Returns all bookmarks of one book across every chapter. For example, bookCode 7 yields each
     * row whose bookCode is 7, in the order SQLite returns them, or an empty list when the book
     * has none.
     */
    @Override // com.obnomex.epub.data.local.dao.BookmarkDao
    public Object getByDocument(final long bookCode, Continuation<? super List<EpubBookmark>> continuation) {
        // A single placeholder is reserved and bound at once with the caller's bookCode.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM bookmarks WHERE bookCode=?", 1);
        query.bindLong(1, bookCode);
        return androidx.room.CoroutinesRoom.execute(this.database, false, new CancellationSignal(), new Callable<List<EpubBookmark>>() {
            @Override // java.util.concurrent.Callable
            public List<EpubBookmark> call() {
                // Row mapping again matches getAll's, field for field, so all three readers must
                // stay in step.
                Cursor cursor = androidx.room.util.DBUtil.query(BookmarkDao_Impl.this.database, query, false, null);
                try {
                    int indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int indexOfCode = CursorUtil.getColumnIndexOrThrow(cursor, "code");
                    int indexOfBookCode = CursorUtil.getColumnIndexOrThrow(cursor, "bookCode");
                    int indexOfChapterIndex = CursorUtil.getColumnIndexOrThrow(cursor, "chapterIndex");
                    int indexOfNumberOfChaptersInBook = CursorUtil.getColumnIndexOrThrow(cursor, "numberOfChaptersInBook");
                    int indexOfPageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pageIndex");
                    int indexOfNumberOfPagesInChapter = CursorUtil.getColumnIndexOrThrow(cursor, "numberOfPagesInChapter");
                    int indexOfChapterTitle = CursorUtil.getColumnIndexOrThrow(cursor, "chapterTitle");
                    int indexOfHighlightsInPage = CursorUtil.getColumnIndexOrThrow(cursor, "highlightsInPage");
                    int indexOfPagePositionInChapter = CursorUtil.getColumnIndexOrThrow(cursor, "pagePositionInChapter");
                    int indexOfPagePositionInBook = CursorUtil.getColumnIndexOrThrow(cursor, "pagePositionInBook");
                    int indexOfPageDescription = CursorUtil.getColumnIndexOrThrow(cursor, "pageDescription");
                    int indexOfStartIndex = CursorUtil.getColumnIndexOrThrow(cursor, "startIndex");
                    int indexOfEndIndex = CursorUtil.getColumnIndexOrThrow(cursor, "endIndex");
                    int indexOfStartOffset = CursorUtil.getColumnIndexOrThrow(cursor, "startOffset");
                    int indexOfEndOffset = CursorUtil.getColumnIndexOrThrow(cursor, "endOffset");
                    int indexOfDatetime = CursorUtil.getColumnIndexOrThrow(cursor, "datetime");
                    int indexOfPageIndexInBook = CursorUtil.getColumnIndexOrThrow(cursor, "pageIndexInBook");
                    int indexOfNumberOfPagesInBook = CursorUtil.getColumnIndexOrThrow(cursor, "numberOfPagesInBook");
                    int indexOfFirstCharacterOffsetInPage = CursorUtil.getColumnIndexOrThrow(cursor, "firstCharacterOffsetInPage");
                    int indexOfTextLengthInPage = CursorUtil.getColumnIndexOrThrow(cursor, "textLengthInPage");
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(indexOfId);
                        EpubBookmark epubBookmark = new EpubBookmark(id);
                        epubBookmark.code = cursor.getInt(indexOfCode);
                        epubBookmark.bookCode = cursor.getInt(indexOfBookCode);
                        epubBookmark.chapterIndex = cursor.getInt(indexOfChapterIndex);
                        epubBookmark.numberOfChaptersInBook = cursor.getInt(indexOfNumberOfChaptersInBook);
                        epubBookmark.pageIndex = cursor.getInt(indexOfPageIndex);
                        epubBookmark.numberOfPagesInChapter = cursor.getInt(indexOfNumberOfPagesInChapter);
                        if (cursor.isNull(indexOfChapterTitle)) {
                            epubBookmark.chapterTitle = null;
                        } else {
                            epubBookmark.chapterTitle = cursor.getString(indexOfChapterTitle);
                        }
                        if (!cursor.isNull(indexOfHighlightsInPage)) {
                            cursor.getString(indexOfHighlightsInPage);
                        }
                        // highlightsInPage is not restored from the database
                        Objects.requireNonNull(BookmarkDao_Impl.this.converters);
                        epubBookmark.highlightsInPage = null;
                        epubBookmark.pagePositionInChapter = cursor.getDouble(indexOfPagePositionInChapter);
                        epubBookmark.pagePositionInBook = cursor.getDouble(indexOfPagePositionInBook);
                        if (cursor.isNull(indexOfPageDescription)) {
                            epubBookmark.pageDescription = null;
                        } else {
                            epubBookmark.pageDescription = cursor.getString(indexOfPageDescription);
                        }
                        epubBookmark.startIndex = cursor.getInt(indexOfStartIndex);
                        epubBookmark.endIndex = cursor.getInt(indexOfEndIndex);
                        epubBookmark.startOffset = cursor.getInt(indexOfStartOffset);
                        epubBookmark.endOffset = cursor.getInt(indexOfEndOffset);
                        if (cursor.isNull(indexOfDatetime)) {
                            epubBookmark.datetime = null;
                        } else {
                            epubBookmark.datetime = cursor.getString(indexOfDatetime);
                        }
                        epubBookmark.pageIndexInBook = cursor.getInt(indexOfPageIndexInBook);
                        epubBookmark.numberOfPagesInBook = cursor.getInt(indexOfNumberOfPagesInBook);
                        epubBookmark.firstCharacterOffsetInPage = cursor.getInt(indexOfFirstCharacterOffsetInPage);
                        epubBookmark.textLengthInPage = cursor.getInt(indexOfTextLengthInPage);
                        arrayList.add(epubBookmark);
                    }
                    return arrayList;
                } finally {
                    // The cursor is closed and the query released even if a column lookup or a
                    // read throws.
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    /**
     * The true flag runs the insert inside a transaction. The call completes with Unit once the
     * row is written, and any exception from the adapter reaches the caller through the
     * continuation.
     */
    @Override // com.obnomex.epub.data.local.dao.BookmarkDao
    public Object insert(final EpubBookmark epubBookmark, Continuation<? super kotlin.Unit> continuation) {
        return androidx.room.CoroutinesRoom.execute(this.database, true, new Callable<kotlin.Unit>() {
            @Override // java.util.concurrent.Callable
            public kotlin.Unit call() {
                // beginTransaction is called before the try, so the endTransaction in finally is
                // always paired with a transaction that actually started.
                BookmarkDao_Impl.this.database.beginTransaction();
                try {
                    BookmarkDao_Impl.this.insertionAdapter.insert(epubBookmark);
                    // The transaction is marked successful only after insert returns. If the
                    // adapter throws, this line is skipped and endTransaction rolls the write
                    // back.
                    BookmarkDao_Impl.this.database.setTransactionSuccessful();
                    return kotlin.Unit.INSTANCE;
                } finally {
                    BookmarkDao_Impl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Deleting an id that has no row changes nothing and still completes normally, because the
     * affected-row count from executeUpdateDelete is discarded.
     */
    @Override // com.obnomex.epub.data.local.dao.BookmarkDao
    public Object deleteById(final long id, Continuation<? super kotlin.Unit> continuation) {
        return androidx.room.CoroutinesRoom.execute(this.database, true, new Callable<kotlin.Unit>() {
            @Override // java.util.concurrent.Callable
            public kotlin.Unit call() {
                // The shared statement is acquired and bound before the transaction opens. It is
                // released in finally only after endTransaction, so it goes back for reuse even
                // when the delete throws.
                SupportSQLiteStatement statement = BookmarkDao_Impl.this.deleteByIdStatement.acquire();
                statement.bindLong(1, id);
                BookmarkDao_Impl.this.database.beginTransaction();
                try {
                    // Runs the DELETE. The transaction is marked successful only if this returns
                    // without an exception, so a failed delete is rolled back.
                    statement.executeUpdateDelete();
                    BookmarkDao_Impl.this.database.setTransactionSuccessful();
                    return kotlin.Unit.INSTANCE;
                } finally {
                    BookmarkDao_Impl.this.database.endTransaction();
                    BookmarkDao_Impl.this.deleteByIdStatement.release(statement);
                }
            }
        }, continuation);
    }

    /**
     * Removes every bookmark of one book in a single statement and transaction. A bookCode with no
     * rows completes normally without changing anything.
     */
    @Override // com.obnomex.epub.data.local.dao.BookmarkDao
    public Object deleteByDocument(final long bookCode, Continuation<? super kotlin.Unit> continuation) {
        return androidx.room.CoroutinesRoom.execute(this.database, true, new Callable<kotlin.Unit>() {
            @Override // java.util.concurrent.Callable
            public kotlin.Unit call() {
                // Follows the same acquire, bind, execute, release order as deleteById, but uses
                // the bookCode statement.
                SupportSQLiteStatement statement = BookmarkDao_Impl.this.deleteByBookCodeStatement.acquire();
                statement.bindLong(1, bookCode);
                BookmarkDao_Impl.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    BookmarkDao_Impl.this.database.setTransactionSuccessful();
                    return kotlin.Unit.INSTANCE;
                } finally {
                    BookmarkDao_Impl.this.database.endTransaction();
                    // Releasing the statement after the transaction ends lets the next
                    // deleteByDocument call reuse the compiled statement instead of preparing a
                    // new one.
                    BookmarkDao_Impl.this.deleteByBookCodeStatement.release(statement);
                }
            }
        }, continuation);
    }
}
