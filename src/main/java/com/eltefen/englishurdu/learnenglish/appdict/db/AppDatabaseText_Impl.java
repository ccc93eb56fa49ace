package com.eltefen.englishurdu.learnenglish.appdict.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Written by hand in place of Room's generated code, since no annotation processor runs in this
 * build: Room.databaseBuilder loads it by the name AppDatabaseText + "_Impl".
 * Its table `text` has the columns that TextDao_Impl reads and writes.
 */
public final class AppDatabaseText_Impl extends AppDatabaseText {
  private static final String IDENTITY_HASH = "texts-schema-1";
  private volatile TextDao _textDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    return OneTableRoom.openHelper(config, IDENTITY_HASH, "text",
        "CREATE TABLE IF NOT EXISTS `text` (`sentenceId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `searched` TEXT, `meaning` TEXT, `source` TEXT, `target` TEXT, `type` TEXT)",
        db -> {
          mDatabase = db;
          internalInitInvalidationTracker(db);
        });
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return OneTableRoom.tracker(this, "text");
  }

  @Override
  public void clearAllTables() {
    OneTableRoom.clear(this, "text");
  }

  @Override
  public TextDao textDao() {
    if (_textDao != null) {
      return _textDao;
    }
    synchronized (this) {
      if (_textDao == null) {
        _textDao = new TextDao_Impl(this);
      }
      return _textDao;
    }
  }
}
