/*
 * Declares the Room database over four entity tables at schema version 7 and gives out one
 * instance per process through double-checked locking. The volatile INSTANCE is read once without
 * a lock. Only when it is null does the synchronized block check again and build it, so callers
 * racing on first use build at most one database. The application context is passed so the
 * singleton keeps no activity.
 */
package com.obnomex.epub.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.obnomex.epub.data.local.dao.BookmarkDao
import com.obnomex.epub.data.local.dao.HighlightDao
import com.obnomex.epub.data.local.dao.NoteDao
import com.obnomex.epub.data.local.dao.ReadingPositionDao
import app.epub.model.EpubBookmark
import app.epub.model.LocalHighlight
import app.epub.model.LocalItemRef
import app.epub.model.PagingInfo

@Database(
    entities = [
        EpubBookmark::class,
        LocalItemRef::class,
        PagingInfo::class,
        LocalHighlight::class
    ],
    version = 7,
    exportSchema = true
)
public abstract class EpubDatabase : RoomDatabase() {
    abstract fun bookmarkDao(): BookmarkDao
    abstract fun readingPositionDao(): ReadingPositionDao
    abstract fun noteDao(): NoteDao
    abstract fun highlightDao(): HighlightDao

    companion object {
        @Volatile
        private var INSTANCE: EpubDatabase? = null

        fun getInstance(context: Context): EpubDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    EpubDatabase::class.java,
                    "Bookmarks.db"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
