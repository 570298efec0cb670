package com.obnomex.epub.data.local.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.j;
import androidx.room.n;
import androidx.room.p;
import androidx.room.r;
import androidx.room.v.b_2;

import app.epub.model.EpubBookmark;
import b.q.a.f_2;
import com.obnomex.epub.data.local.EpubLocalHelper;
import kotlin.n.d_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * Maps EpubBookmark to the bookmarks table: three reads, one insert and two deletes. All reads
 * build bookmarks from the same 21 columns the insert writes.
 */
public final class BookmarkDao_Impl extends BookmarkDao {
    private final n database;
    private final r deleteByBookCodeStatement;
    private final r deleteByIdStatement;
    private final EpubLocalHelper converters = new EpubLocalHelper();
    private final j<EpubBookmark> insertionAdapter;

    public BookmarkDao_Impl(n database) {
        this.database = database;
        this.insertionAdapter = new j<EpubBookmark>(database) {
            @Override // androidx.room.j
            public String b() {
                // With OR REPLACE, a bookmark that conflicts with a uniqueness constraint on the
                // table replaces the existing row instead of failing. The 21 columns listed here
                // fix the placeholder positions that d must fill.
                return "INSERT OR REPLACE INTO `bookmarks` (`id`,`code`,`bookCode`,`chapterIndex`,`numberOfChaptersInBook`,`pageIndex`,`numberOfPagesInChapter`,`chapterTitle`,`highlightsInPage`,`pagePositionInChapter`,`pagePositionInBook`,`pageDescription`,`startIndex`,`endIndex`,`startOffset`,`endOffset`,`datetime`,`pageIndexInBook`,`numberOfPagesInBook`,`firstCharacterOffsetInPage`,`textLengthInPage`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override // androidx.room.j
            public void d(f_2 statement, EpubBookmark epubBookmark) {
                // Positions 1 to 21 follow the column list in b(): 1 is id, 9 is highlightsInPage
                // and 21 is textLengthInPage. Adding or reordering a column means changing both
                // places and the three read blocks.
                statement.G(1, epubBookmark.getId());
                statement.G(2, epubBookmark.code);
                statement.G(3, epubBookmark.bookCode);
                statement.G(4, epubBookmark.chapterIndex);
                statement.G(5, epubBookmark.numberOfChaptersInBook);
                statement.G(6, epubBookmark.pageIndex);
                statement.G(7, epubBookmark.numberOfPagesInChapter);
                String chapterTitle = epubBookmark.chapterTitle;
                // Only chapterTitle, pageDescription and datetime are checked for null here. A
                // null value takes the a0 branch, so E is never handed null for these positions.
                if (chapterTitle == null) {
                    statement.a0(8);
                } else {
                    statement.E(8, chapterTitle);
                }
                // highlightsInPage is always stored as an empty string
                Objects.requireNonNull(BookmarkDao_Impl.this.converters);
                // Position 9 gets a fixed empty string whatever the bookmark holds, so no
                // highlightsInPage value passed to insertBookmark ever reaches the table. The
                // requireNonNull call only throws if converters is null, and its final initializer
                // rules that out.
                statement.E(9, "");
                // Positions 10 and 11 use e0 rather than G. They are the only columns read back
                // with getDouble; every other numeric column comes back through getInt or getLong.
                statement.e0(10, epubBookmark.pagePositionInChapter);
                statement.e0(11, epubBookmark.pagePositionInBook);
                String pageDescription = epubBookmark.pageDescription;
                if (pageDescription == null) {
                    statement.a0(12);
                } else {
                    statement.E(12, pageDescription);
                }
                statement.G(13, epubBookmark.startIndex);
                statement.G(14, epubBookmark.endIndex);
                statement.G(15, epubBookmark.startOffset);
                statement.G(16, epubBookmark.endOffset);
                String datetime = epubBookmark.datetime;
                if (datetime == null) {
                    statement.a0(17);
                } else {
                    statement.E(17, datetime);
                }
                statement.G(18, epubBookmark.pageIndexInBook);
                statement.G(19, epubBookmark.numberOfPagesInBook);
                statement.G(20, epubBookmark.firstCharacterOffsetInPage);
                statement.G(21, epubBookmark.textLengthInPage);
            }
        };
        this.deleteByIdStatement = new r(database) {
            @Override // androidx.room.r
            public String b() {
                return "DELETE FROM bookmarks WHERE id=?";
            }
        };
        this.deleteByBookCodeStatement = new r(database) {
            @Override // androidx.room.r
            public String b() {
                return "DELETE FROM bookmarks WHERE bookCode=?";
            }
        };
    }

    /**
     * Returns every bookmark from every book, with no filter and no ordering.
     */
    @Override // com.obnomex.epub.data.local.dao.BookmarkDao
    public Object getAllBookmarks(d_2<? super List<EpubBookmark>> continuation) {
        // There are no placeholders in the SQL, so the argument count is 0.
        final p query = p.k("SELECT * FROM bookmarks", 0);
        return androidx.room.f_2.a(this.database, false, new CancellationSignal(), new Callable<List<EpubBookmark>>() {
            @Override // java.util.concurrent.Callable
            public List<EpubBookmark> call() {
                Cursor cursor = androidx.core.content.d_2.m(BookmarkDao_Impl.this.database, query, false, null);
                try {
                    // Each column position is resolved from its name once, before the loop. Rows
                    // are then read the same way whatever column order SELECT * yields.
                    int indexOfId = b_2.a(cursor, "id");
                    int indexOfCode = b_2.a(cursor, "code");
                    int indexOfBookCode = b_2.a(cursor, "bookCode");
                    int indexOfChapterIndex = b_2.a(cursor, "chapterIndex");
                    int indexOfNumberOfChaptersInBook = b_2.a(cursor, "numberOfChaptersInBook");
                    int indexOfPageIndex = b_2.a(cursor, "pageIndex");
                    int indexOfNumberOfPagesInChapter = b_2.a(cursor, "numberOfPagesInChapter");
                    int indexOfChapterTitle = b_2.a(cursor, "chapterTitle");
                    int indexOfHighlightsInPage = b_2.a(cursor, "highlightsInPage");
                    int indexOfPagePositionInChapter = b_2.a(cursor, "pagePositionInChapter");
                    int indexOfPagePositionInBook = b_2.a(cursor, "pagePositionInBook");
                    int indexOfPageDescription = b_2.a(cursor, "pageDescription");
                    int indexOfStartIndex = b_2.a(cursor, "startIndex");
                    int indexOfEndIndex = b_2.a(cursor, "endIndex");
                    int indexOfStartOffset = b_2.a(cursor, "startOffset");
                    int indexOfEndOffset = b_2.a(cursor, "endOffset");
                    int indexOfDatetime = b_2.a(cursor, "datetime");
                    int indexOfPageIndexInBook = b_2.a(cursor, "pageIndexInBook");
                    int indexOfNumberOfPagesInBook = b_2.a(cursor, "numberOfPagesInBook");
                    int indexOfFirstCharacterOffsetInPage = b_2.a(cursor, "firstCharacterOffsetInPage");
                    int indexOfTextLengthInPage = b_2.a(cursor, "textLengthInPage");
                    // Capacity starts at the row count, so the list does not have to grow. An
                    // empty result gives an empty list, never null.
                    ArrayList arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // id is read first because it is the only value the EpubBookmark
                        // constructor takes. Every other field is assigned on the instance
                        // afterwards.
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
                        // The stored highlightsInPage text is read when present, but the value is
                        // discarded. Nothing from this column reaches the bookmark, so after any
                        // round trip the field is null even if it was set before insertion.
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
                    cursor.close();
                    query.n();
                }
            }
        }, continuation);
    }

    /**
     * Returns the bookmarks of one chapter of one book. A chapter with no bookmarks yields an
     * empty list.
     */
    @Override // com.obnomex.epub.data.local.dao.BookmarkDao
    public Object getBookmarksByBookAndChapter(final long bookCode, final int chapterIndex, d_2<? super List<EpubBookmark>> continuation) {
        // The count 2 matches the two placeholders: position 1 is bookCode and position 2 is
        // chapterIndex.
        final p query = p.k("SELECT * FROM bookmarks WHERE bookCode=? AND chapterIndex=?", 2);
        // Both values are set once when the method is called, before the Callable exists. The
        // Callable only reads the prepared query.
        query.G(1, bookCode);
        query.G(2, chapterIndex);
        return androidx.room.f_2.a(this.database, false, new CancellationSignal(), new Callable<List<EpubBookmark>>() {
            @Override // java.util.concurrent.Callable
            public List<EpubBookmark> call() {
                Cursor cursor = androidx.core.content.d_2.m(BookmarkDao_Impl.this.database, query, false, null);
                try {
                    int indexOfId = b_2.a(cursor, "id");
                    int indexOfCode = b_2.a(cursor, "code");
                    int indexOfBookCode = b_2.a(cursor, "bookCode");
                    int indexOfChapterIndex = b_2.a(cursor, "chapterIndex");
                    int indexOfNumberOfChaptersInBook = b_2.a(cursor, "numberOfChaptersInBook");
                    int indexOfPageIndex = b_2.a(cursor, "pageIndex");
                    int indexOfNumberOfPagesInChapter = b_2.a(cursor, "numberOfPagesInChapter");
                    int indexOfChapterTitle = b_2.a(cursor, "chapterTitle");
                    int indexOfHighlightsInPage = b_2.a(cursor, "highlightsInPage");
                    int indexOfPagePositionInChapter = b_2.a(cursor, "pagePositionInChapter");
                    int indexOfPagePositionInBook = b_2.a(cursor, "pagePositionInBook");
                    int indexOfPageDescription = b_2.a(cursor, "pageDescription");
                    int indexOfStartIndex = b_2.a(cursor, "startIndex");
                    int indexOfEndIndex = b_2.a(cursor, "endIndex");
                    int indexOfStartOffset = b_2.a(cursor, "startOffset");
                    int indexOfEndOffset = b_2.a(cursor, "endOffset");
                    int indexOfDatetime = b_2.a(cursor, "datetime");
                    int indexOfPageIndexInBook = b_2.a(cursor, "pageIndexInBook");
                    int indexOfNumberOfPagesInBook = b_2.a(cursor, "numberOfPagesInBook");
                    int indexOfFirstCharacterOffsetInPage = b_2.a(cursor, "firstCharacterOffsetInPage");
                    int indexOfTextLengthInPage = b_2.a(cursor, "textLengthInPage");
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
                        // As in getAllBookmarks, the highlightsInPage column is read and dropped,
                        // and the field always ends up null.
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
                    cursor.close();
                    query.n();
                }
            }
        }, continuation);
    }

    /**
     * Returns all bookmarks of one book, across every chapter.
     */
    @Override // com.obnomex.epub.data.local.dao.BookmarkDao
    public Object getBookmarksByBook(final long bookCode, d_2<? super List<EpubBookmark>> continuation) {
        // There is one placeholder, filled from bookCode below.
        final p query = p.k("SELECT * FROM bookmarks WHERE bookCode=?", 1);
        query.G(1, bookCode);
        return androidx.room.f_2.a(this.database, false, new CancellationSignal(), new Callable<List<EpubBookmark>>() {
            @Override // java.util.concurrent.Callable
            public List<EpubBookmark> call() {
                Cursor cursor = androidx.core.content.d_2.m(BookmarkDao_Impl.this.database, query, false, null);
                try {
                    int indexOfId = b_2.a(cursor, "id");
                    int indexOfCode = b_2.a(cursor, "code");
                    int indexOfBookCode = b_2.a(cursor, "bookCode");
                    int indexOfChapterIndex = b_2.a(cursor, "chapterIndex");
                    int indexOfNumberOfChaptersInBook = b_2.a(cursor, "numberOfChaptersInBook");
                    int indexOfPageIndex = b_2.a(cursor, "pageIndex");
                    int indexOfNumberOfPagesInChapter = b_2.a(cursor, "numberOfPagesInChapter");
                    int indexOfChapterTitle = b_2.a(cursor, "chapterTitle");
                    int indexOfHighlightsInPage = b_2.a(cursor, "highlightsInPage");
                    int indexOfPagePositionInChapter = b_2.a(cursor, "pagePositionInChapter");
                    int indexOfPagePositionInBook = b_2.a(cursor, "pagePositionInBook");
                    int indexOfPageDescription = b_2.a(cursor, "pageDescription");
                    int indexOfStartIndex = b_2.a(cursor, "startIndex");
                    int indexOfEndIndex = b_2.a(cursor, "endIndex");
                    int indexOfStartOffset = b_2.a(cursor, "startOffset");
                    int indexOfEndOffset = b_2.a(cursor, "endOffset");
                    int indexOfDatetime = b_2.a(cursor, "datetime");
                    int indexOfPageIndexInBook = b_2.a(cursor, "pageIndexInBook");
                    int indexOfNumberOfPagesInBook = b_2.a(cursor, "numberOfPagesInBook");
                    int indexOfFirstCharacterOffsetInPage = b_2.a(cursor, "firstCharacterOffsetInPage");
                    int indexOfTextLengthInPage = b_2.a(cursor, "textLengthInPage");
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
                        // As in the other reads, the highlightsInPage column is read and dropped,
                        // and the field always ends up null.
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
                    cursor.close();
                    query.n();
                }
            }
        }, continuation);
    }

    @Override // com.obnomex.epub.data.local.dao.BookmarkDao
    public Object insertBookmark(final EpubBookmark epubBookmark, d_2<? super kotlin.j> continuation) {
        return androidx.room.f_2.b(this.database, true, new Callable<kotlin.j>() {
            @Override // java.util.concurrent.Callable
            public kotlin.j call() {
                // g() is in finally, so it runs whether e() returns or throws. w() is reached only
                // when e() returns normally.
                BookmarkDao_Impl.this.database.c();
                try {
                    BookmarkDao_Impl.this.insertionAdapter.e(epubBookmark);
                    BookmarkDao_Impl.this.database.w();
                    return kotlin.j.a;
                } finally {
                    BookmarkDao_Impl.this.database.g();
                }
            }
        }, continuation);
    }

    /**
     * Removes at most the rows whose id equals the argument. Deleting an id that matches no row
     * changes nothing and is not an error.
     */
    @Override // com.obnomex.epub.data.local.dao.BookmarkDao
    public Object deleteBookmarkById(final long id, d_2<? super kotlin.j> continuation) {
        return androidx.room.f_2.b(this.database, true, new Callable<kotlin.j>() {
            @Override // java.util.concurrent.Callable
            public kotlin.j call() {
                // The statement is obtained before the try and handed back through c() in finally,
                // after g(). It is returned even when N() throws.
                f_2 statement = BookmarkDao_Impl.this.deleteByIdStatement.a();
                // Position 1 is the single placeholder in "DELETE FROM bookmarks WHERE id=?".
                statement.G(1, id);
                BookmarkDao_Impl.this.database.c();
                try {
                    statement.N();
                    BookmarkDao_Impl.this.database.w();
                    return kotlin.j.a;
                } finally {
                    BookmarkDao_Impl.this.database.g();
                    BookmarkDao_Impl.this.deleteByIdStatement.c(statement);
                }
            }
        }, continuation);
    }

    /**
     * Removes every bookmark of the given book in one statement. A book with no bookmarks leaves
     * the table unchanged.
     */
    @Override // com.obnomex.epub.data.local.dao.BookmarkDao
    public Object deleteBookmarksByBookCode(final long bookCode, d_2<? super kotlin.j> continuation) {
        return androidx.room.f_2.b(this.database, true, new Callable<kotlin.j>() {
            @Override // java.util.concurrent.Callable
            public kotlin.j call() {
                // As in deleteBookmarkById, the statement is obtained before the try and returned
                // through c() after g(), whatever N() does.
                f_2 statement = BookmarkDao_Impl.this.deleteByBookCodeStatement.a();
                // Position 1 is the single placeholder in "DELETE FROM bookmarks WHERE
                // bookCode=?".
                statement.G(1, bookCode);
                BookmarkDao_Impl.this.database.c();
                try {
                    statement.N();
                    BookmarkDao_Impl.this.database.w();
                    return kotlin.j.a;
                } finally {
                    BookmarkDao_Impl.this.database.g();
                    BookmarkDao_Impl.this.deleteByBookCodeStatement.c(statement);
                }
            }
        }, continuation);
    }
}
