package com.eltefen.englishurdu.learnenglish.appdict.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Written by hand in place of Room's generated code, since no annotation processor runs in this
 * build: Room.databaseBuilder loads it by the name AppDatabaseNoti + "_Impl".
 * Its table `noti` has the snake_case columns that NotiDao_Impl reads and writes.
 */
public final class AppDatabaseNoti_Impl extends AppDatabaseNoti {
  private static final String IDENTITY_HASH = "noti-schema-1";
  private volatile NotiDao _notiDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    return OneTableRoom.openHelper(config, IDENTITY_HASH, "noti",
        "CREATE TABLE IF NOT EXISTS `noti` (`notiId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT, `date` TEXT, `is_opened` INTEGER NOT NULL, `word` TEXT, `meaning` TEXT, `antonym` TEXT, `synonym` TEXT, `example` TEXT, `pronunciation` TEXT, `quiz` TEXT, `quiz_word` TEXT, `op1` TEXT, `op2` TEXT, `op3` TEXT, `correct` TEXT, `image_url` TEXT, `image_desc` TEXT, `video_url` TEXT, `video_desc` TEXT)",
        db -> {
          mDatabase = db;
          internalInitInvalidationTracker(db);
        });
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return OneTableRoom.tracker(this, "noti");
  }

  @Override
  public void clearAllTables() {
    OneTableRoom.clear(this, "noti");
  }

  @Override
  public NotiDao notiDao() {
    if (_notiDao != null) {
      return _notiDao;
    }
    synchronized (this) {
      if (_notiDao == null) {
        _notiDao = new NotiDao_Impl(this);
      }
      return _notiDao;
    }
  }
}
