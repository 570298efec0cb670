/*
 * Supplies the concrete Room database for four tables: bookmarks, highlights, paging and itemRefs.
 * createOpenHelper builds a RoomOpenHelper whose delegate creates, drops, validates and opens the
 * schema at version 7, then hands it to the helper factory from the builder. On each open, onOpen
 * stores the connection in mDatabase and starts the invalidation tracker, which watches the four
 * table names that createInvalidationTracker lists. The DAO getters each create one instance on
 * first use, passing this database, and cache it in a volatile field under double-checked locking.
 * clearAllTables deletes every row in one transaction, then checkpoints the log and, outside any
 * transaction, vacuums the file.
 */
package com.obnomex.epub.data.local;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.obnomex.epub.data.local.dao.BookmarkDao;
import com.obnomex.epub.data.local.dao.BookmarkDao_Impl;
import com.obnomex.epub.data.local.dao.HighlightDao;
import com.obnomex.epub.data.local.dao.HighlightDaoImpl;
import com.obnomex.epub.data.local.dao.ItemRefDaoImpl;
import com.obnomex.epub.data.local.dao.NoteDao;
import com.obnomex.epub.data.local.dao.PageDaoImpl;
import com.obnomex.epub.data.local.dao.ReadingPositionDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's base class calls the protected overrides while the database is built and opened. The
 * public DAO getters and clearAllTables are the entry points for callers.
 */
public final class EpubDatabase_Impl extends EpubDatabase {
   /**
    * Each DAO field starts null and its getter fills it at most once. Because the field is
    * volatile, a reference written under the lock is visible to the getter's unlocked first read,
    * and the object it points to is fully built.
    */
   private volatile com.obnomex.epub.data.local.dao.BookmarkDao _bookmarkDao;
   private volatile com.obnomex.epub.data.local.dao.HighlightDao _highlightDao;
   private volatile com.obnomex.epub.data.local.dao.NoteDao _noteDao;
   private volatile com.obnomex.epub.data.local.dao.ReadingPositionDao _readingPositionDao;

   /**
    * Room calls this when the database is built. The returned helper opens the file lazily, so
    * none of the delegate methods below run until a connection is first requested.
    */
   @Override
   protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
      // Delegate(7) sets schema version 7. Any change to a CREATE TABLE statement, to
      // onValidateSchema or to the identity hash needs a version bump and a matching Migration.
      // Without them, existing installs fail validation on open.
      RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(7) {
         // Runs for a fresh file, and again after dropAllTables during a destructive migration.
         // Each column list must match onValidateSchema exactly, or validation of the new file
         // fails.
         @Override
         public void createAllTables(SupportSQLiteDatabase _db) {
            // Every table uses a single INTEGER id as its primary key and has no foreign keys or
            // indices, which is why each validation set below is empty.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `bookmarks` (`id` INTEGER NOT NULL, `code` INTEGER NOT NULL, `bookCode` INTEGER NOT NULL, `chapterIndex` INTEGER NOT NULL, `numberOfChaptersInBook` INTEGER NOT NULL, `pageIndex` INTEGER NOT NULL, `numberOfPagesInChapter` INTEGER NOT NULL, `chapterTitle` TEXT, `highlightsInPage` TEXT, `pagePositionInChapter` REAL NOT NULL, `pagePositionInBook` REAL NOT NULL, `pageDescription` TEXT, `startIndex` INTEGER NOT NULL, `endIndex` INTEGER NOT NULL, `startOffset` INTEGER NOT NULL, `endOffset` INTEGER NOT NULL, `datetime` TEXT, `pageIndexInBook` INTEGER NOT NULL, `numberOfPagesInBook` INTEGER NOT NULL, `firstCharacterOffsetInPage` INTEGER NOT NULL, `textLengthInPage` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            // Flags such as isNote, isOpen and isTemporary are stored as INTEGER NOT NULL, because
            // SQLite has no boolean type.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `highlights` (`id` INTEGER NOT NULL, `bookCode` INTEGER NOT NULL, `code` INTEGER NOT NULL, `chapterIndex` INTEGER NOT NULL, `pagePositionInBook` REAL NOT NULL, `pagePositionInChapter` REAL NOT NULL, `startIndex` INTEGER NOT NULL, `endIndex` INTEGER NOT NULL, `startOffset` INTEGER NOT NULL, `endOffset` INTEGER NOT NULL, `color` INTEGER NOT NULL, `text` TEXT, `left` INTEGER NOT NULL, `top` INTEGER NOT NULL, `note` TEXT, `isNote` INTEGER NOT NULL, `isOpen` INTEGER NOT NULL, `datetime` TEXT, `forSearch` INTEGER NOT NULL, `style` INTEGER NOT NULL, `pageIndex` INTEGER NOT NULL, `isTemporary` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS `paging` (`id` INTEGER NOT NULL, `code` INTEGER NOT NULL, `bookCode` INTEGER NOT NULL, `chapterIndex` INTEGER NOT NULL, `numberOfPagesInChapter` INTEGER NOT NULL, `fontName` TEXT, `fontSize` INTEGER NOT NULL, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `lineSpacing` INTEGER NOT NULL, `verticalGapRatio` REAL NOT NULL, `horizontalGapRatio` REAL NOT NULL, `isPortrait` INTEGER NOT NULL, `isDoublePagedForLandscape` INTEGER NOT NULL, PRIMARY KEY(`id`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS `itemRefs` (`id` INTEGER NOT NULL, `bookCode` INTEGER NOT NULL, `chapterIndex` INTEGER NOT NULL, `code` INTEGER NOT NULL, `idRef` TEXT, `linear` TEXT, `fullPath` TEXT, `href` TEXT, `mediaOverlayPath` TEXT, `hasMediaOverlay` INTEGER NOT NULL, `title` TEXT, `text` TEXT, `scanState` INTEGER NOT NULL, `pagingInformation` TEXT, PRIMARY KEY(`id`))");
            // room_master_table holds the identity hash that Room compares on every open. If the
            // stored hash differs from the one passed to the constructor at the same version, Room
            // rejects the file.
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // The fixed key combined with INSERT OR REPLACE keeps exactly one row. Each create
            // overwrites the hash instead of adding a row.
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd0d9e03d6d898e533e45a6a20389d80a')");
         }

         // Room calls this for a destructive migration, when no Migration path exists and fallback
         // is allowed. createAllTables then runs, so all rows are lost.
         @Override
         public void dropAllTables(SupportSQLiteDatabase _db) {
            _db.execSQL("DROP TABLE IF EXISTS `bookmarks`");
            _db.execSQL("DROP TABLE IF EXISTS `highlights`");
            _db.execSQL("DROP TABLE IF EXISTS `paging`");
            _db.execSQL("DROP TABLE IF EXISTS `itemRefs`");
            // Callbacks are notified only after all four tables are gone, before they are
            // recreated. mCallbacks is null when no callback was registered on the builder.
            if (EpubDatabase_Impl.this.mCallbacks != null) {
               int _size = EpubDatabase_Impl.this.mCallbacks.size();

               for(int _i = 0; _i < _size; ++_i) {
                  EpubDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
               }
            }

         }

         // Runs after createAllTables for a new file, so callbacks receive a connection on which
         // the four tables already exist.
         @Override
         public void onCreate(SupportSQLiteDatabase _db) {
            if (EpubDatabase_Impl.this.mCallbacks != null) {
               int _size = EpubDatabase_Impl.this.mCallbacks.size();

               for(int _i = 0; _i < _size; ++_i) {
                  EpubDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
               }
            }

         }

         @Override
         public void onOpen(SupportSQLiteDatabase _db) {
            // Stored first so that the database object reports itself open before the tracker is
            // initialized and before any onOpen callback runs.
            EpubDatabase_Impl.this.mDatabase = _db;
            // Sets up change tracking on this connection, so writes to the four observed tables
            // reach InvalidationTracker observers.
            EpubDatabase_Impl.this.internalInitInvalidationTracker(_db);
            if (EpubDatabase_Impl.this.mCallbacks != null) {
               int _size = EpubDatabase_Impl.this.mCallbacks.size();

               for(int _i = 0; _i < _size; ++_i) {
                  EpubDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
               }
            }

         }

         @Override
         public void onPreMigrate(SupportSQLiteDatabase _db) {
            // Room calls this before running migrations. It removes any FTS content-sync triggers
            // so a migration can alter tables, although this schema declares no FTS table.
            androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
         }

         // Compares each expected table with the live definition that TableInfo.read gets from the
         // file, one table at a time. It returns at the first mismatch, so the message names only
         // that table.
         @Override
         public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
            // The capacity of 21 matches the column count. The Column arguments are name, SQL
            // type, NOT NULL flag, position in the primary key, a null default and a final flag.
            // For id they give true and 1, the first and only key column. For chapterTitle they
            // give false and 0, a nullable column outside the key.
            HashMap<String, TableInfo.Column> _columnsBookmarks = new HashMap<String, TableInfo.Column>(21);
            _columnsBookmarks.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
            _columnsBookmarks.put("code", new TableInfo.Column("code", "INTEGER", true, 0, null, 1));
            _columnsBookmarks.put("bookCode", new TableInfo.Column("bookCode", "INTEGER", true, 0, null, 1));
            _columnsBookmarks.put("chapterIndex", new TableInfo.Column("chapterIndex", "INTEGER", true, 0, null, 1));
            _columnsBookmarks.put("numberOfChaptersInBook", new TableInfo.Column("numberOfChaptersInBook", "INTEGER", true, 0, null, 1));
            _columnsBookmarks.put("pageIndex", new TableInfo.Column("pageIndex", "INTEGER", true, 0, null, 1));
            _columnsBookmarks.put("numberOfPagesInChapter", new TableInfo.Column("numberOfPagesInChapter", "INTEGER", true, 0, null, 1));
            _columnsBookmarks.put("chapterTitle", new TableInfo.Column("chapterTitle", "TEXT", false, 0, null, 1));
            _columnsBookmarks.put("highlightsInPage", new TableInfo.Column("highlightsInPage", "TEXT", false, 0, null, 1));
            _columnsBookmarks.put("pagePositionInChapter", new TableInfo.Column("pagePositionInChapter", "REAL", true, 0, null, 1));
            _columnsBookmarks.put("pagePositionInBook", new TableInfo.Column("pagePositionInBook", "REAL", true, 0, null, 1));
            _columnsBookmarks.put("pageDescription", new TableInfo.Column("pageDescription", "TEXT", false, 0, null, 1));
            _columnsBookmarks.put("startIndex", new TableInfo.Column("startIndex", "INTEGER", true, 0, null, 1));
            _columnsBookmarks.put("endIndex", new TableInfo.Column("endIndex", "INTEGER", true, 0, null, 1));
            _columnsBookmarks.put("startOffset", new TableInfo.Column("startOffset", "INTEGER", true, 0, null, 1));
            _columnsBookmarks.put("endOffset", new TableInfo.Column("endOffset", "INTEGER", true, 0, null, 1));
            _columnsBookmarks.put("datetime", new TableInfo.Column("datetime", "TEXT", false, 0, null, 1));
            _columnsBookmarks.put("pageIndexInBook", new TableInfo.Column("pageIndexInBook", "INTEGER", true, 0, null, 1));
            _columnsBookmarks.put("numberOfPagesInBook", new TableInfo.Column("numberOfPagesInBook", "INTEGER", true, 0, null, 1));
            _columnsBookmarks.put("firstCharacterOffsetInPage", new TableInfo.Column("firstCharacterOffsetInPage", "INTEGER", true, 0, null, 1));
            _columnsBookmarks.put("textLengthInPage", new TableInfo.Column("textLengthInPage", "INTEGER", true, 0, null, 1));
            // Empty sets declare that the table has no foreign keys and no indices. Adding either
            // to the table needs matching entries here and in createAllTables.
            HashSet<TableInfo.ForeignKey> _foreignKeysBookmarks = new HashSet<TableInfo.ForeignKey>(0);
            HashSet<TableInfo.Index> _indicesBookmarks = new HashSet<TableInfo.Index>(0);
            TableInfo _infoBookmarks = new TableInfo("bookmarks", _columnsBookmarks, _foreignKeysBookmarks, _indicesBookmarks);
            // For a missing table, TableInfo.read yields no columns, so a dropped table also fails
            // the equals check.
            TableInfo _existingBookmarks = TableInfo.read(_db, "bookmarks");
            if (!_infoBookmarks.equals(_existingBookmarks)) {
               // The message shows both the expected and the found definitions. RoomOpenHelper
               // turns a false result into an exception, so the open fails instead of running on a
               // mismatched table.
               return new RoomOpenHelper.ValidationResult(false, "bookmarks(com.obnomex.epub.data.model.EpubBookmark).\n Expected:\n" + _infoBookmarks + "\n" + " Found:\n" + _existingBookmarks);
            } else {
               // The capacity of 22 matches the highlights columns. text, note and datetime are
               // the only nullable ones.
               HashMap<String, TableInfo.Column> _columnsHighlights = new HashMap<String, TableInfo.Column>(22);
               _columnsHighlights.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
               _columnsHighlights.put("bookCode", new TableInfo.Column("bookCode", "INTEGER", true, 0, null, 1));
               _columnsHighlights.put("code", new TableInfo.Column("code", "INTEGER", true, 0, null, 1));
               _columnsHighlights.put("chapterIndex", new TableInfo.Column("chapterIndex", "INTEGER", true, 0, null, 1));
               _columnsHighlights.put("pagePositionInBook", new TableInfo.Column("pagePositionInBook", "REAL", true, 0, null, 1));
               _columnsHighlights.put("pagePositionInChapter", new TableInfo.Column("pagePositionInChapter", "REAL", true, 0, null, 1));
               _columnsHighlights.put("startIndex", new TableInfo.Column("startIndex", "INTEGER", true, 0, null, 1));
               _columnsHighlights.put("endIndex", new TableInfo.Column("endIndex", "INTEGER", true, 0, null, 1));
               _columnsHighlights.put("startOffset", new TableInfo.Column("startOffset", "INTEGER", true, 0, null, 1));
               _columnsHighlights.put("endOffset", new TableInfo.Column("endOffset", "INTEGER", true, 0, null, 1));
               _columnsHighlights.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, 1));
               _columnsHighlights.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, 1));
               _columnsHighlights.put("left", new TableInfo.Column("left", "INTEGER", true, 0, null, 1));
               _columnsHighlights.put("top", new TableInfo.Column("top", "INTEGER", true, 0, null, 1));
               _columnsHighlights.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, 1));
               _columnsHighlights.put("isNote", new TableInfo.Column("isNote", "INTEGER", true, 0, null, 1));
               _columnsHighlights.put("isOpen", new TableInfo.Column("isOpen", "INTEGER", true, 0, null, 1));
               _columnsHighlights.put("datetime", new TableInfo.Column("datetime", "TEXT", false, 0, null, 1));
               _columnsHighlights.put("forSearch", new TableInfo.Column("forSearch", "INTEGER", true, 0, null, 1));
               _columnsHighlights.put("style", new TableInfo.Column("style", "INTEGER", true, 0, null, 1));
               _columnsHighlights.put("pageIndex", new TableInfo.Column("pageIndex", "INTEGER", true, 0, null, 1));
               _columnsHighlights.put("isTemporary", new TableInfo.Column("isTemporary", "INTEGER", true, 0, null, 1));
               HashSet<TableInfo.ForeignKey> _foreignKeysHighlights = new HashSet<TableInfo.ForeignKey>(0);
               HashSet<TableInfo.Index> _indicesHighlights = new HashSet<TableInfo.Index>(0);
               TableInfo _infoHighlights = new TableInfo("highlights", _columnsHighlights, _foreignKeysHighlights, _indicesHighlights);
               TableInfo _existingHighlights = TableInfo.read(_db, "highlights");
               if (!_infoHighlights.equals(_existingHighlights)) {
                  return new RoomOpenHelper.ValidationResult(false, "highlights(com.obnomex.epub.data.model.LocalHighlight).\n Expected:\n" + _infoHighlights + "\n" + " Found:\n" + _existingHighlights);
               } else {
                  // This table has 14 columns. fontName is its only nullable column, and the two
                  // gap ratios are REAL.
                  HashMap<String, TableInfo.Column> _columnsPaging = new HashMap<String, TableInfo.Column>(14);
                  _columnsPaging.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                  _columnsPaging.put("code", new TableInfo.Column("code", "INTEGER", true, 0, null, 1));
                  _columnsPaging.put("bookCode", new TableInfo.Column("bookCode", "INTEGER", true, 0, null, 1));
                  _columnsPaging.put("chapterIndex", new TableInfo.Column("chapterIndex", "INTEGER", true, 0, null, 1));
                  _columnsPaging.put("numberOfPagesInChapter", new TableInfo.Column("numberOfPagesInChapter", "INTEGER", true, 0, null, 1));
                  _columnsPaging.put("fontName", new TableInfo.Column("fontName", "TEXT", false, 0, null, 1));
                  _columnsPaging.put("fontSize", new TableInfo.Column("fontSize", "INTEGER", true, 0, null, 1));
                  _columnsPaging.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, 1));
                  _columnsPaging.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, 1));
                  _columnsPaging.put("lineSpacing", new TableInfo.Column("lineSpacing", "INTEGER", true, 0, null, 1));
                  _columnsPaging.put("verticalGapRatio", new TableInfo.Column("verticalGapRatio", "REAL", true, 0, null, 1));
                  _columnsPaging.put("horizontalGapRatio", new TableInfo.Column("horizontalGapRatio", "REAL", true, 0, null, 1));
                  _columnsPaging.put("isPortrait", new TableInfo.Column("isPortrait", "INTEGER", true, 0, null, 1));
                  _columnsPaging.put("isDoublePagedForLandscape", new TableInfo.Column("isDoublePagedForLandscape", "INTEGER", true, 0, null, 1));
                  HashSet<TableInfo.ForeignKey> _foreignKeysPaging = new HashSet<TableInfo.ForeignKey>(0);
                  HashSet<TableInfo.Index> _indicesPaging = new HashSet<TableInfo.Index>(0);
                  TableInfo _infoPaging = new TableInfo("paging", _columnsPaging, _foreignKeysPaging, _indicesPaging);
                  TableInfo _existingPaging = TableInfo.read(_db, "paging");
                  if (!_infoPaging.equals(_existingPaging)) {
                     return new RoomOpenHelper.ValidationResult(false, "paging(com.obnomex.epub.data.model.PagingInfo).\n Expected:\n" + _infoPaging + "\n" + " Found:\n" + _existingPaging);
                  } else {
                     // This table has 14 columns. idRef, linear, fullPath, href, mediaOverlayPath,
                     // title, text and pagingInformation are nullable TEXT, while hasMediaOverlay
                     // and scanState are NOT NULL integers.
                     HashMap<String, TableInfo.Column> _columnsItemRefs = new HashMap<String, TableInfo.Column>(14);
                     _columnsItemRefs.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                     _columnsItemRefs.put("bookCode", new TableInfo.Column("bookCode", "INTEGER", true, 0, null, 1));
                     _columnsItemRefs.put("chapterIndex", new TableInfo.Column("chapterIndex", "INTEGER", true, 0, null, 1));
                     _columnsItemRefs.put("code", new TableInfo.Column("code", "INTEGER", true, 0, null, 1));
                     _columnsItemRefs.put("idRef", new TableInfo.Column("idRef", "TEXT", false, 0, null, 1));
                     _columnsItemRefs.put("linear", new TableInfo.Column("linear", "TEXT", false, 0, null, 1));
                     _columnsItemRefs.put("fullPath", new TableInfo.Column("fullPath", "TEXT", false, 0, null, 1));
                     _columnsItemRefs.put("href", new TableInfo.Column("href", "TEXT", false, 0, null, 1));
                     _columnsItemRefs.put("mediaOverlayPath", new TableInfo.Column("mediaOverlayPath", "TEXT", false, 0, null, 1));
                     _columnsItemRefs.put("hasMediaOverlay", new TableInfo.Column("hasMediaOverlay", "INTEGER", true, 0, null, 1));
                     _columnsItemRefs.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                     _columnsItemRefs.put("text", new TableInfo.Column("text", "TEXT", false, 0, null, 1));
                     _columnsItemRefs.put("scanState", new TableInfo.Column("scanState", "INTEGER", true, 0, null, 1));
                     _columnsItemRefs.put("pagingInformation", new TableInfo.Column("pagingInformation", "TEXT", false, 0, null, 1));
                     HashSet<TableInfo.ForeignKey> _foreignKeysItemRefs = new HashSet<TableInfo.ForeignKey>(0);
                     HashSet<TableInfo.Index> _indicesItemRefs = new HashSet<TableInfo.Index>(0);
                     TableInfo _infoItemRefs = new TableInfo("itemRefs", _columnsItemRefs, _foreignKeysItemRefs, _indicesItemRefs);
                     TableInfo _existingItemRefs = TableInfo.read(_db, "itemRefs");
                     if (!_infoItemRefs.equals(_existingItemRefs)) {
                        return new RoomOpenHelper.ValidationResult(false, "itemRefs(com.obnomex.epub.data.model.LocalItemRef).\n Expected:\n" + _infoItemRefs + "\n" + " Found:\n" + _existingItemRefs);
                     } else {
                        // Reached only when all four tables match. A true result carries no
                        // message.
                        return new RoomOpenHelper.ValidationResult(true, null);
                     }
                  }
               }
            }
         }

         // Left empty. After the migrations and validation, no extra step runs before Room records
         // the identity hash.
         @Override
         public void onPostMigrate(SupportSQLiteDatabase _db) {
         }
      }, "d0d9e03d6d898e533e45a6a20389d80a", "4cf565c605472ea1e27c9cfd93733746");
      // The database name comes from the builder, and a null name gives an in-memory database. The
      // callback is the RoomOpenHelper above, so every create, upgrade and open passes through the
      // delegate.
      final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
              .name(config.name)
              .callback(_openCallback)
              .build();
      // The factory comes from the builder configuration, so the SQLite implementation can change
      // without touching this class.
      final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
      return _helper;
   }

   /** Empties the four tables in one transaction, as Room's generated clearAllTables does. */
   @Override
   public void clearAllTables() {
      // Throws when called on the main thread unless the builder allowed main-thread queries,
      // because the deletes and the VACUUM below block.
      super.assertNotMainThread();
      final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
      try {
         // Going through super.beginTransaction lets Room notify observers of the four tables once
         // the transaction ends.
         super.beginTransaction();
         // A DELETE with no WHERE clause empties each table but keeps its schema. The order of the
         // four deletes doesn't matter because no foreign keys link the tables.
         _db.execSQL("DELETE FROM `bookmarks`");
         _db.execSQL("DELETE FROM `highlights`");
         _db.execSQL("DELETE FROM `paging`");
         _db.execSQL("DELETE FROM `itemRefs`");
         // If any DELETE throws, this line is skipped and endTransaction rolls all four deletes
         // back together.
         super.setTransactionSuccessful();
      } finally {
         super.endTransaction();
         // Runs after the transaction ends so the checkpoint can copy the write-ahead log into the
         // main file. The returned cursor is closed at once to release it.
         _db.query("PRAGMA wal_checkpoint(FULL)").close();
         // VACUUM cannot run inside a transaction. If the caller had an outer transaction open,
         // endTransaction above closed only the nested one, so the vacuum is skipped and the file
         // keeps its freed pages.
         if (!_db.inTransaction()) {
            _db.execSQL("VACUUM");
         }
      }
   }

   @Override
   protected InvalidationTracker createInvalidationTracker() {
      // There are no FTS shadow tables and no views, so both maps are empty. The four names must
      // match the created tables, because the tracker rejects an observer that names any other
      // table.
      HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
      HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
      return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "bookmarks","highlights","paging","itemRefs");
   }

   @Override
   protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
      // Room checks this map against the converters given to the builder. Every list here is
      // empty, so none of the four DAOs requires a converter instance.
      HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
      _typeConvertersMap.put(BookmarkDao.class, Collections.emptyList());
      _typeConvertersMap.put(com.obnomex.epub.data.local.dao.HighlightDao.class, Collections.emptyList());
      _typeConvertersMap.put(com.obnomex.epub.data.local.dao.NoteDao.class, Collections.emptyList());
      _typeConvertersMap.put(com.obnomex.epub.data.local.dao.ReadingPositionDao.class, Collections.emptyList());
      return _typeConvertersMap;
   }

   @Override
   public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
      // This set is empty because no auto-migration declares a spec class. Room compares the specs
      // given to the builder against this set.
      final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
      return _autoMigrationSpecsSet;
   }

   @Override
   public List<Migration> getAutoMigrations(
           Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
      // There are no auto-migrations. Upgrades past version 7 rely on migrations added when the
      // database is built.
      List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
      return _autoMigrations;
   }

   /**
    * Double-checked locking: after the first call, the unlocked read returns the cached DAO. The
    * second check under the lock stops two threads that both saw null from building two instances.
    * Locking on this shares one monitor with the other three getters.
    */
   @Override
   public BookmarkDao bookmarkDao() {
      if (_bookmarkDao != null) {
         return _bookmarkDao;
      } else {
         synchronized(this) {
            if(_bookmarkDao == null) {
               _bookmarkDao = new BookmarkDao_Impl(this);
            }
            return _bookmarkDao;
         }
      }
   }

   /**
    * Same pattern as bookmarkDao. The instance is built with this database and returned on every
    * later call.
    */
   @Override
   public com.obnomex.epub.data.local.dao.HighlightDao highlightDao() {
      if (_highlightDao != null) {
         return _highlightDao;
      } else {
         synchronized(this) {
            if(_highlightDao == null) {
               _highlightDao = new HighlightDaoImpl(this);
            }
            return _highlightDao;
         }
      }
   }

   /**
    * Same lazy, locked creation. Every later call returns the cached object, so any state it keeps
    * is shared by all callers of this database.
    */
   @Override
   public ReadingPositionDao readingPositionDao() {
      if (_readingPositionDao != null) {
         return _readingPositionDao;
      } else {
         synchronized(this) {
            if(_readingPositionDao == null) {
               _readingPositionDao = new ItemRefDaoImpl(this);
            }
            return _readingPositionDao;
         }
      }
   }

   /**
    * Same pattern. Construction happens on the first call, not when the database is built, so that
    * first call bears the cost.
    */
   @Override
   public NoteDao noteDao() {
      if (_noteDao != null) {
         return _noteDao;
      } else {
         synchronized(this) {
            if(_noteDao == null) {
               _noteDao = new PageDaoImpl(this);
            }
            return _noteDao;
         }
      }
   }
}
