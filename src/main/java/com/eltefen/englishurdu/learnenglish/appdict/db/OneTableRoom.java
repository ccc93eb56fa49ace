package com.eltefen.englishurdu.learnenglish.appdict.db;

import androidx.core.util.Consumer;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

/**
 * The part of Room's generated code that the hand-written database _Impl classes share (no
 * annotation processor runs in this build). Each of the app's Room databases has one table.
 */
public final class OneTableRoom {
  private OneTableRoom() {
  }

  /**
   * The open helper that creates the table with createSql and records identityHash in
   * room_master_table. onOpen gets the opened database: the _Impl keeps it and starts its
   * invalidation tracker.
   */
  public static SupportSQLiteOpenHelper openHelper(final DatabaseConfiguration config,
      final String identityHash, final String table, final String createSql,
      final Consumer<SupportSQLiteDatabase> onOpen) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(final SupportSQLiteDatabase db) {
        db.execSQL(createSql);
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, ?)", new Object[]{identityHash});
      }

      @Override
      public void dropAllTables(final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
      }

      @Override
      public void onCreate(final SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(final SupportSQLiteDatabase db) {
        onOpen.accept(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, identityHash, identityHash);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig =
        SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(_openCallback)
            .build();
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  /** The invalidation tracker of a database whose one table has no shadow tables or views. */
  public static InvalidationTracker tracker(final RoomDatabase database, final String table) {
    return new InvalidationTracker(database, new HashMap<String, String>(0),
        new HashMap<String, Set<String>>(0), table);
  }

  /** Deletes every row of the table in one transaction. */
  public static void clear(final RoomDatabase database, final String table) {
    final SupportSQLiteDatabase _db = database.getOpenHelper().getWritableDatabase();
    try {
      database.beginTransaction();
      _db.execSQL("DELETE FROM `" + table + "`");
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
