package com.eltefen.englishurdu.learnenglish.appdict.db.more;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.eltefen.englishurdu.learnenglish.appdict.db.OneTableRoom;

/**
 * Written by hand in place of Room's generated code, since no annotation processor runs in this
 * build: Room.databaseBuilder loads it by the name AppDatabaseMore + "_Impl".
 * It opens the copied filesDir/more, which build-tools/raw-db/more.sql makes with the same table,
 * this identity hash in room_master_table and user_version 1, so Room takes the file as its own.
 */
public final class AppDatabaseMore_Impl extends AppDatabaseMore {
  private static final String IDENTITY_HASH = "more-schema-1";
  private volatile DairyDao _dairyDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    return OneTableRoom.openHelper(config, IDENTITY_HASH, "dairy",
        "CREATE TABLE IF NOT EXISTS `dairy` (`word` TEXT NOT NULL, `meaning` TEXT, PRIMARY KEY(`word`))",
        db -> {
          mDatabase = db;
          internalInitInvalidationTracker(db);
        });
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return OneTableRoom.tracker(this, "dairy");
  }

  @Override
  public void clearAllTables() {
    OneTableRoom.clear(this, "dairy");
  }

  @Override
  public DairyDao dairyDao() {
    if (_dairyDao != null) {
      return _dairyDao;
    }
    synchronized (this) {
      if (_dairyDao == null) {
        _dairyDao = new DairyDao_Impl(this);
      }
      return _dairyDao;
    }
  }
}
