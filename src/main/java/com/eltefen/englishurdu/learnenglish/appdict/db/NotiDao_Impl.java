/*
 * Stores and loads Noti records in the `noti` table through Room. The constructor builds one
 * insert, one delete and one update adapter, plus one shared delete statement, all bound to the
 * same database. Each adapter pairs a fixed SQL string with a bind routine that copies Noti
 * getters into numbered parameters in column order. The write methods run their statement inside a
 * transaction that commits only when the statement returns normally. The read methods run a
 * SELECT, find each column's index by name once, then build one Noti per row through its setters.
 * Every method blocks the calling thread.
 */
package com.eltefen.englishurdu.learnenglish.appdict.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class NotiDao_Impl implements NotiDao {
  /**
   * The single database handle. Each adapter and the shared statement is created against it, and
   * every method opens its transaction or query on it.
   */
  private final RoomDatabase __db;

  /**
   * Compiles its createQuery string into a reusable statement; each insert binds the given Noti
   * into it and executes it.
   */
  private final EntityInsertionAdapter<Noti> __insertionAdapterOfNoti;

  /**
   * Matches rows on notiId alone, so no other field of the Noti passed in affects which row is
   * removed.
   */
  private final EntityDeletionOrUpdateAdapter<Noti> __deletionAdapterOfNoti;

  /**
   * Rewrites every column of the row whose notiId equals the Noti's own notiId.
   */
  private final EntityDeletionOrUpdateAdapter<Noti> __updateAdapterOfNoti;

  /**
   * Backs delAllNotifications. It is acquired before binding and released after the transaction,
   * so one compiled statement can be reused across calls.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelAllNotifications;

  /**
   * Only builds the adapters and the statement; no SQL runs until one of the DAO methods is
   * called.
   */
  public NotiDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfNoti = new EntityInsertionAdapter<Noti>(__db) {
      @Override
      public String createQuery() {
        // A notiId of 0 is bound as NULL by nullif, so the database assigns the key instead of
        // storing 0; any other id is inserted as given. OR REPLACE makes a duplicate notiId
        // replace the existing row.
        return "INSERT OR REPLACE INTO `noti` (`notiId`,`type`,`date`,`is_opened`,`word`,`meaning`,`antonym`,`synonym`,`example`,`pronunciation`,`quiz`,`quiz_word`,`op1`,`op2`,`op3`,`correct`,`image_url`,`image_desc`,`video_url`,`video_desc`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Parameter positions 1 to 20 must follow the column list in createQuery exactly; adding or
      // reordering a column means changing both places.
      @Override
      public void bind(final SupportSQLiteStatement stmt, final Noti value) {
        // Position 1 is the key, and the nullif in the query applies to this value only.
        stmt.bindLong(1, value.getNotiId());
        // Each nullable String column uses this same branch: a null value goes through bindNull,
        // and any other value is bound as text.
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDate());
        }
        final int _tmp;
        // The boolean is stored as an integer, true as 1 and false as 0; the readers below turn
        // any non-zero value back into true.
        _tmp = value.isOpened() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getWord() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getWord());
        }
        if (value.getMeaning() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMeaning());
        }
        if (value.getAntonym() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAntonym());
        }
        if (value.getSynonym() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSynonym());
        }
        if (value.getExample() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getExample());
        }
        if (value.getPronunciation() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPronunciation());
        }
        if (value.getQuiz() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getQuiz());
        }
        if (value.getQuizWord() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getQuizWord());
        }
        if (value.getOp1() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getOp1());
        }
        if (value.getOp2() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getOp2());
        }
        if (value.getOp3() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getOp3());
        }
        // The getter is named differently from the column: this value goes to `correct`, and the
        // readers put it back through setCorrectAnswer.
        if (value.getCorrectAnswer() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getCorrectAnswer());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getImageUrl());
        }
        if (value.getImageDesc() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getImageDesc());
        }
        if (value.getVideoUrl() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getVideoUrl());
        }
        if (value.getVideoDesc() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getVideoDesc());
        }
      }
    };
    // handle binds only the key and executes. If no row has that notiId, nothing is deleted and no
    // error is raised.
    this.__deletionAdapterOfNoti = new EntityDeletionOrUpdateAdapter<Noti>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `noti` WHERE `notiId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Noti value) {
        stmt.bindLong(1, value.getNotiId());
      }
    };
    // OR ABORT makes a constraint conflict fail the statement and throw, instead of replacing
    // rows. If no row has the key, nothing changes and no row is inserted; for example, a Noti
    // with notiId 7 updates only row 7, if it exists.
    this.__updateAdapterOfNoti = new EntityDeletionOrUpdateAdapter<Noti>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `noti` SET `notiId` = ?,`type` = ?,`date` = ?,`is_opened` = ?,`word` = ?,`meaning` = ?,`antonym` = ?,`synonym` = ?,`example` = ?,`pronunciation` = ?,`quiz` = ?,`quiz_word` = ?,`op1` = ?,`op2` = ?,`op3` = ?,`correct` = ?,`image_url` = ?,`image_desc` = ?,`video_url` = ?,`video_desc` = ? WHERE `notiId` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final Noti value) {
        // Position 1 receives the same getNotiId value as the WHERE key at position 21, so the
        // update never changes a row's key.
        stmt.bindLong(1, value.getNotiId());
        if (value.getType() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getType());
        }
        if (value.getDate() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDate());
        }
        final int _tmp;
        _tmp = value.isOpened() ? 1 : 0;
        stmt.bindLong(4, _tmp);
        if (value.getWord() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getWord());
        }
        if (value.getMeaning() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getMeaning());
        }
        if (value.getAntonym() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getAntonym());
        }
        if (value.getSynonym() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getSynonym());
        }
        if (value.getExample() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getExample());
        }
        if (value.getPronunciation() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getPronunciation());
        }
        if (value.getQuiz() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getQuiz());
        }
        if (value.getQuizWord() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getQuizWord());
        }
        if (value.getOp1() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getOp1());
        }
        if (value.getOp2() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getOp2());
        }
        if (value.getOp3() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getOp3());
        }
        if (value.getCorrectAnswer() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getCorrectAnswer());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getImageUrl());
        }
        if (value.getImageDesc() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getImageDesc());
        }
        if (value.getVideoUrl() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getVideoUrl());
        }
        if (value.getVideoDesc() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getVideoDesc());
        }
        // The WHERE key. Like position 1, it is read from getNotiId, so it must be the id of a row
        // already stored.
        stmt.bindLong(21, value.getNotiId());
      }
    };
    // A row is removed only if both its type and its notiId match. A null argument is bound as
    // NULL, and `= NULL` is never true in SQL, so that call deletes nothing.
    this.__preparedStmtOfDelAllNotifications = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from noti where type= ? AND notiId=?";
        return _query;
      }
    };
  }

  /**
   * The row id that insert produces is discarded. If insert throws, setTransactionSuccessful is
   * skipped and endTransaction rolls back.
   */
  @Override
  public void insertNotification(final Noti noti) {
    // Room's check that this blocking method is not running on a thread where a suspending
    // transaction is open.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfNoti.insert(noti);
      // Must be the last step in the try block: anything that throws after it would still commit.
      __db.setTransactionSuccessful();
    } finally {
      // Runs in every case, so a failed insert never leaves a transaction open on the database.
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row with the same notiId as the given Noti. A missing row is a silent no-op, and
   * the transaction handling matches insertNotification.
   */
  @Override
  public void deleteNotification(final Noti noti) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfNoti.handle(noti);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Overwrites all columns of the stored row whose key matches. A conflict under OR ABORT throws,
   * and the transaction then rolls back.
   */
  @Override
  public void updateNotification(final Noti noti) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfNoti.handle(noti);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Both arguments are bound as text. Arguments are bound before the transaction starts, so a
   * binding failure leaves no transaction open, but the statement was already acquired.
   */
  @Override
  public void delAllNotifications(final String type, final String notiId) {
    __db.assertNotSuspendingTransaction();
    // Hands out the shared compiled statement for this query. It must be released in the finally
    // block below so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelAllNotifications.acquire();
    int _argIndex = 1;
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    // Positions follow the order of the placeholders in the query: type first, then notiId.
    _argIndex = 2;
    if (notiId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, notiId);
    }
    __db.beginTransaction();
    try {
      // The number of deleted rows is returned by this call but ignored, so callers cannot tell
      // whether anything matched.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, on success and on failure alike, so the statement goes back
      // for reuse.
      __preparedStmtOfDelAllNotifications.release(_stmt);
    }
  }

  /**
   * Returns every row of `noti`. There is no ORDER BY, so the order is whatever SQLite produces.
   * An empty table gives an empty list, not null.
   */
  @Override
  public List<Noti> gelAllNotifications() {
    final String _sql = "Select * from noti";
    // Takes a query object for this SQL with zero bind arguments; it is released in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Passes no cancellation signal and asks for no in-memory copy of the cursor, so the cursor
    // stays open on the database until the finally block closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop, and reused for every row. A
      // renamed or missing column throws here, before any row is read.
      final int _cursorIndexOfNotiId = CursorUtil.getColumnIndexOrThrow(_cursor, "notiId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIsOpened = CursorUtil.getColumnIndexOrThrow(_cursor, "is_opened");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfMeaning = CursorUtil.getColumnIndexOrThrow(_cursor, "meaning");
      final int _cursorIndexOfAntonym = CursorUtil.getColumnIndexOrThrow(_cursor, "antonym");
      final int _cursorIndexOfSynonym = CursorUtil.getColumnIndexOrThrow(_cursor, "synonym");
      final int _cursorIndexOfExample = CursorUtil.getColumnIndexOrThrow(_cursor, "example");
      final int _cursorIndexOfPronunciation = CursorUtil.getColumnIndexOrThrow(_cursor, "pronunciation");
      final int _cursorIndexOfQuiz = CursorUtil.getColumnIndexOrThrow(_cursor, "quiz");
      final int _cursorIndexOfQuizWord = CursorUtil.getColumnIndexOrThrow(_cursor, "quiz_word");
      final int _cursorIndexOfOp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "op1");
      final int _cursorIndexOfOp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "op2");
      final int _cursorIndexOfOp3 = CursorUtil.getColumnIndexOrThrow(_cursor, "op3");
      final int _cursorIndexOfCorrect = CursorUtil.getColumnIndexOrThrow(_cursor, "correct");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfImageDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "image_desc");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
      final int _cursorIndexOfVideoDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "video_desc");
      // Sized to the cursor's row count, so the list does not grow while rows are added.
      final List<Noti> _result = new ArrayList<Noti>(_cursor.getCount());
      // One Noti per row. The setters are called in the same column order that the insert and
      // update binds use.
      while(_cursor.moveToNext()) {
        final Noti _item;
        _item = new Noti();
        final int _tmpNotiId;
        // The key is read back as an int, through getInt.
        _tmpNotiId = _cursor.getInt(_cursorIndexOfNotiId);
        _item.setNotiId(_tmpNotiId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final boolean _tmpIsOpened;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOpened);
        // Undoes the 1/0 encoding from bind: a stored 1 gives true and a stored 0 gives false.
        _tmpIsOpened = _tmp != 0;
        _item.setOpened(_tmpIsOpened);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        _item.setWord(_tmpWord);
        final String _tmpMeaning;
        _tmpMeaning = _cursor.getString(_cursorIndexOfMeaning);
        _item.setMeaning(_tmpMeaning);
        final String _tmpAntonym;
        _tmpAntonym = _cursor.getString(_cursorIndexOfAntonym);
        _item.setAntonym(_tmpAntonym);
        final String _tmpSynonym;
        _tmpSynonym = _cursor.getString(_cursorIndexOfSynonym);
        _item.setSynonym(_tmpSynonym);
        final String _tmpExample;
        _tmpExample = _cursor.getString(_cursorIndexOfExample);
        _item.setExample(_tmpExample);
        final String _tmpPronunciation;
        _tmpPronunciation = _cursor.getString(_cursorIndexOfPronunciation);
        _item.setPronunciation(_tmpPronunciation);
        final String _tmpQuiz;
        _tmpQuiz = _cursor.getString(_cursorIndexOfQuiz);
        _item.setQuiz(_tmpQuiz);
        final String _tmpQuizWord;
        _tmpQuizWord = _cursor.getString(_cursorIndexOfQuizWord);
        _item.setQuizWord(_tmpQuizWord);
        final String _tmpOp1;
        _tmpOp1 = _cursor.getString(_cursorIndexOfOp1);
        _item.setOp1(_tmpOp1);
        final String _tmpOp2;
        _tmpOp2 = _cursor.getString(_cursorIndexOfOp2);
        _item.setOp2(_tmpOp2);
        final String _tmpOp3;
        _tmpOp3 = _cursor.getString(_cursorIndexOfOp3);
        _item.setOp3(_tmpOp3);
        final String _tmpCorrectAnswer;
        // The `correct` column goes back through setCorrectAnswer, mirroring bind position 16.
        _tmpCorrectAnswer = _cursor.getString(_cursorIndexOfCorrect);
        _item.setCorrectAnswer(_tmpCorrectAnswer);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpImageDesc;
        _tmpImageDesc = _cursor.getString(_cursorIndexOfImageDesc);
        _item.setImageDesc(_tmpImageDesc);
        final String _tmpVideoUrl;
        _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _item.setVideoUrl(_tmpVideoUrl);
        final String _tmpVideoDesc;
        _tmpVideoDesc = _cursor.getString(_cursorIndexOfVideoDesc);
        _item.setVideoDesc(_tmpVideoDesc);
        _result.add(_item);
      }
      // The list is built completely before the cursor is closed, so the caller holds no database
      // resources.
      return _result;
    } finally {
      // The cursor is closed first, then the query object is released; this runs even if mapping a
      // row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Same mapping as gelAllNotifications, but only for rows whose type equals the argument. A null
   * type is bound as NULL, which matches no row, so the result is an empty list.
   */
  @Override
  public List<Noti> gelSelectedNotifications(final String type) {
    final String _sql = "Select * from noti where type= ?";
    // The 1 reserves one bind argument, matching the single placeholder in the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Index lookup and row mapping repeat gelAllNotifications. A change to the columns has to be
      // made in both readers, in the insert and update binds, and in the queries.
      final int _cursorIndexOfNotiId = CursorUtil.getColumnIndexOrThrow(_cursor, "notiId");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "date");
      final int _cursorIndexOfIsOpened = CursorUtil.getColumnIndexOrThrow(_cursor, "is_opened");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfMeaning = CursorUtil.getColumnIndexOrThrow(_cursor, "meaning");
      final int _cursorIndexOfAntonym = CursorUtil.getColumnIndexOrThrow(_cursor, "antonym");
      final int _cursorIndexOfSynonym = CursorUtil.getColumnIndexOrThrow(_cursor, "synonym");
      final int _cursorIndexOfExample = CursorUtil.getColumnIndexOrThrow(_cursor, "example");
      final int _cursorIndexOfPronunciation = CursorUtil.getColumnIndexOrThrow(_cursor, "pronunciation");
      final int _cursorIndexOfQuiz = CursorUtil.getColumnIndexOrThrow(_cursor, "quiz");
      final int _cursorIndexOfQuizWord = CursorUtil.getColumnIndexOrThrow(_cursor, "quiz_word");
      final int _cursorIndexOfOp1 = CursorUtil.getColumnIndexOrThrow(_cursor, "op1");
      final int _cursorIndexOfOp2 = CursorUtil.getColumnIndexOrThrow(_cursor, "op2");
      final int _cursorIndexOfOp3 = CursorUtil.getColumnIndexOrThrow(_cursor, "op3");
      final int _cursorIndexOfCorrect = CursorUtil.getColumnIndexOrThrow(_cursor, "correct");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "image_url");
      final int _cursorIndexOfImageDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "image_desc");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
      final int _cursorIndexOfVideoDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "video_desc");
      // Sized to the number of matching rows.
      final List<Noti> _result = new ArrayList<Noti>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Noti _item;
        _item = new Noti();
        final int _tmpNotiId;
        _tmpNotiId = _cursor.getInt(_cursorIndexOfNotiId);
        _item.setNotiId(_tmpNotiId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpDate;
        _tmpDate = _cursor.getString(_cursorIndexOfDate);
        _item.setDate(_tmpDate);
        final boolean _tmpIsOpened;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOpened);
        // Any non-zero stored value maps to true, as in gelAllNotifications.
        _tmpIsOpened = _tmp != 0;
        _item.setOpened(_tmpIsOpened);
        final String _tmpWord;
        _tmpWord = _cursor.getString(_cursorIndexOfWord);
        _item.setWord(_tmpWord);
        final String _tmpMeaning;
        _tmpMeaning = _cursor.getString(_cursorIndexOfMeaning);
        _item.setMeaning(_tmpMeaning);
        final String _tmpAntonym;
        _tmpAntonym = _cursor.getString(_cursorIndexOfAntonym);
        _item.setAntonym(_tmpAntonym);
        final String _tmpSynonym;
        _tmpSynonym = _cursor.getString(_cursorIndexOfSynonym);
        _item.setSynonym(_tmpSynonym);
        final String _tmpExample;
        _tmpExample = _cursor.getString(_cursorIndexOfExample);
        _item.setExample(_tmpExample);
        final String _tmpPronunciation;
        _tmpPronunciation = _cursor.getString(_cursorIndexOfPronunciation);
        _item.setPronunciation(_tmpPronunciation);
        final String _tmpQuiz;
        _tmpQuiz = _cursor.getString(_cursorIndexOfQuiz);
        _item.setQuiz(_tmpQuiz);
        final String _tmpQuizWord;
        _tmpQuizWord = _cursor.getString(_cursorIndexOfQuizWord);
        _item.setQuizWord(_tmpQuizWord);
        final String _tmpOp1;
        _tmpOp1 = _cursor.getString(_cursorIndexOfOp1);
        _item.setOp1(_tmpOp1);
        final String _tmpOp2;
        _tmpOp2 = _cursor.getString(_cursorIndexOfOp2);
        _item.setOp2(_tmpOp2);
        final String _tmpOp3;
        _tmpOp3 = _cursor.getString(_cursorIndexOfOp3);
        _item.setOp3(_tmpOp3);
        final String _tmpCorrectAnswer;
        _tmpCorrectAnswer = _cursor.getString(_cursorIndexOfCorrect);
        _item.setCorrectAnswer(_tmpCorrectAnswer);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpImageDesc;
        _tmpImageDesc = _cursor.getString(_cursorIndexOfImageDesc);
        _item.setImageDesc(_tmpImageDesc);
        final String _tmpVideoUrl;
        _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        _item.setVideoUrl(_tmpVideoUrl);
        final String _tmpVideoDesc;
        _tmpVideoDesc = _cursor.getString(_cursorIndexOfVideoDesc);
        _item.setVideoDesc(_tmpVideoDesc);
        _result.add(_item);
      }
      // Returned after the loop; the cursor and the query object are released in the finally block
      // below.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
