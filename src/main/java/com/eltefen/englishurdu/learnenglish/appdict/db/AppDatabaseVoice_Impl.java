package com.eltefen.englishurdu.learnenglish.appdict.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Written by hand in place of Room's generated code, since no annotation processor runs in this
 * build: Room.databaseBuilder loads it by the name AppDatabaseVoice + "_Impl".
 * Its table `voice` has the columns that VoicesDao_Impl reads and writes.
 */
public final class AppDatabaseVoice_Impl extends AppDatabaseVoice {
  private static final String IDENTITY_HASH = "voices-schema-1";
  private volatile VoicesDao _voicesDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    return OneTableRoom.openHelper(config, IDENTITY_HASH, "voice",
        "CREATE TABLE IF NOT EXISTS `voice` (`voiceId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user` INTEGER, `word` TEXT, `mean` TEXT, `source` TEXT, `target` TEXT)",
        db -> {
          mDatabase = db;
          internalInitInvalidationTracker(db);
        });
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return OneTableRoom.tracker(this, "voice");
  }

  @Override
  public void clearAllTables() {
    OneTableRoom.clear(this, "voice");
  }

  @Override
  public VoicesDao voicesDao() {
    if (_voicesDao != null) {
      return _voicesDao;
    }
    synchronized (this) {
      if (_voicesDao == null) {
        _voicesDao = new VoicesDao_Impl(this);
      }
      return _voicesDao;
    }
  }
}
