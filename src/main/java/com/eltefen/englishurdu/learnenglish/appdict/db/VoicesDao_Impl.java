/*
 * Persists and reads Voice rows in the `voice` table against one RoomDatabase. Insert, delete and
 * update go through entity adapters built in the constructor, a shared compiled DELETE removes the
 * rows for a language pair, and two reads map cursor rows into new Voice objects. Each write runs
 * in its own transaction that commits only if its statement did not throw. The pair delete and the
 * filtered read use the same four-slot WHERE clause bound in the same order, so for equal
 * arguments they cover the same rows.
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

public final class VoicesDao_Impl implements VoicesDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Voice> __insertionAdapterOfVoice;

  private final EntityDeletionOrUpdateAdapter<Voice> __deletionAdapterOfVoice;

  private final EntityDeletionOrUpdateAdapter<Voice> __updateAdapterOfVoice;

  /**
   * The compiled DELETE used by delAllVoices; it matches a source and target pair in either
   * direction.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelAllVoices;

  public VoicesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVoice = new EntityInsertionAdapter<Voice>(__db) {
      @Override
      public String createQuery() {
        // A voiceId of 0 is sent as NULL rather than 0; any other id is inserted unchanged. A
        // conflict replaces the stored row.
        return "INSERT OR REPLACE INTO `voice` (`voiceId`,`user`,`word`,`mean`,`source`,`target`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Voice value) {
        // voiceId is bound as given; the nullif in the SQL turns 0 into NULL.
        stmt.bindLong(1, value.getVoiceId());
        // user is nullable: null binds NULL, and any other value is unboxed and bound as a long.
        // The string columns after it bind NULL or the string in the same way.
        if (value.getUser() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getUser());
        }
        if (value.getWord() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWord());
        }
        if (value.getMean() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMean());
        }
        if (value.getSource() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSource());
        }
        if (value.getTarget() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTarget());
        }
      }
    };
    this.__deletionAdapterOfVoice = new EntityDeletionOrUpdateAdapter<Voice>(__db) {
      @Override
      public String createQuery() {
        // Deletes by key only; the other fields of the Voice passed in are not used.
        return "DELETE FROM `voice` WHERE `voiceId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Voice value) {
        stmt.bindLong(1, value.getVoiceId());
      }
    };
    this.__updateAdapterOfVoice = new EntityDeletionOrUpdateAdapter<Voice>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT fails this statement on a constraint violation instead of replacing rows.
        return "UPDATE OR ABORT `voice` SET `voiceId` = ?,`user` = ?,`word` = ?,`mean` = ?,`source` = ?,`target` = ? WHERE `voiceId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Voice value) {
        stmt.bindLong(1, value.getVoiceId());
        if (value.getUser() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getUser());
        }
        if (value.getWord() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getWord());
        }
        if (value.getMean() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMean());
        }
        if (value.getSource() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSource());
        }
        if (value.getTarget() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTarget());
        }
        // The seventh slot repeats voiceId for the WHERE clause, so the row with that id is
        // rewritten in place; an id that matches no row changes nothing.
        stmt.bindLong(7, value.getVoiceId());
      }
    };
    this.__preparedStmtOfDelAllVoices = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // AND binds tighter than OR, so this reads as (source=? AND target=?) OR (source=? AND
        // target=?).
        final String _query = "Delete from voice where source= ? AND target=? OR source= ? AND target=?";
        return _query;
      }
    };
  }

  @Override
  public void insertVoice(final Voice voice) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // With OR REPLACE, a Voice whose voiceId already exists overwrites the stored row.
      __insertionAdapterOfVoice.insert(voice);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteVoice(final Voice voice) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The deleted-row count from handle is discarded, so removing an absent voice is not
      // reported.
      __deletionAdapterOfVoice.handle(voice);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateVoice(final Voice voice) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfVoice.handle(voice);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delAllVoices(final String source, final String target) {
    __db.assertNotSuspendingTransaction();
    // Taken from the shared statement and handed back by the release in the finally, even when the
    // delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelAllVoices.acquire();
    int _argIndex = 1;
    if (source == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, source);
    }
    _argIndex = 2;
    if (target == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, target);
    }
    // Slots 3 and 4 take the pair reversed. With source 'en' and target 'ur', rows stored as en to
    // ur and rows stored as ur to en are both deleted.
    _argIndex = 3;
    if (target == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, target);
    }
    _argIndex = 4;
    if (source == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, source);
    }
    // Binding happens outside the transaction; only the execute runs inside it, and endTransaction
    // rolls it back if it threw.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelAllVoices.release(_stmt);
    }
  }

  @Override
  public List<Voice> gelAllVoices() {
    final String _sql = "Select * from voice";
    // A zero-argument pooled query, released after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Fails on a missing column before any row is read, because the column indexes below are
    // resolved first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfVoiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfMean = CursorUtil.getColumnIndexOrThrow(_cursor, "mean");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      // Presized from the row count; an empty table gives an empty list.
      final List<Voice> _result = new ArrayList<Voice>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Voice _item;
        _item = new Voice();
        _item.setVoiceId(_cursor.getInt(_cursorIndexOfVoiceId));
        // user is checked for NULL first, so a stored NULL comes back as null instead of a number.
        if (_cursor.isNull(_cursorIndexOfUser)) {
          _item.setUser(null);
        } else {
          _item.setUser(_cursor.getInt(_cursorIndexOfUser));
        }
        _item.setWord(_cursor.getString(_cursorIndexOfWord));
        _item.setMean(_cursor.getString(_cursorIndexOfMean));
        _item.setSource(_cursor.getString(_cursorIndexOfSource));
        _item.setTarget(_cursor.getString(_cursorIndexOfTarget));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Voice> gelSelectedVoices(final String text, final String target) {
    final String _sql = "Select * from voice where source= ? AND target=? OR source= ? AND target=?";
    // Bound in the same source, target, target, source order as delAllVoices, with the text
    // argument in the source slots, so the same arguments select the rows that call would delete.
    // A null argument binds NULL, and since '=' against NULL is never true, neither half of the OR
    // can then match.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (text == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, text);
    }
    _argIndex = 2;
    if (target == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, target);
    }
    _argIndex = 3;
    if (target == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, target);
    }
    _argIndex = 4;
    if (text == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, text);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfVoiceId = CursorUtil.getColumnIndexOrThrow(_cursor, "voiceId");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfMean = CursorUtil.getColumnIndexOrThrow(_cursor, "mean");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final List<Voice> _result = new ArrayList<Voice>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Voice _item;
        _item = new Voice();
        // Same per-row mapping as gelAllVoices, including the NULL check on user.
        _item.setVoiceId(_cursor.getInt(_cursorIndexOfVoiceId));
        if (_cursor.isNull(_cursorIndexOfUser)) {
          _item.setUser(null);
        } else {
          _item.setUser(_cursor.getInt(_cursorIndexOfUser));
        }
        _item.setWord(_cursor.getString(_cursorIndexOfWord));
        _item.setMean(_cursor.getString(_cursorIndexOfMean));
        _item.setSource(_cursor.getString(_cursorIndexOfSource));
        _item.setTarget(_cursor.getString(_cursorIndexOfTarget));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
