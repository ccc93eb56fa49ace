/*
 * Stores and reads Text rows in the `text` table through one RoomDatabase. Writes go through three
 * entity adapters (insert-or-replace, delete by sentenceId, update by sentenceId) and one reusable
 * delete statement, and each runs in its own transaction that commits only if its statement did
 * not throw. Reads bind their arguments into a pooled query, walk a Cursor and copy each row's six
 * columns into a new Text. Every public method first asserts that it is not inside a suspending
 * transaction. Cursors, pooled queries and the shared statement are closed or released in finally
 * blocks, so they are handed back even when a query or a mapping step throws.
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

/**
 * Bound to the single RoomDatabase given to the constructor; all adapters and statements below run
 * against it.
 */
public final class TextDao_Impl implements TextDao {
  private final RoomDatabase __db;

  /**
   * Used only by insertBookmark. It pairs the INSERT OR REPLACE text from createQuery with the
   * bind method that fills its six slots.
   */
  private final EntityInsertionAdapter<Text> __insertionAdapterOfText;

  private final EntityDeletionOrUpdateAdapter<Text> __deletionAdapterOfText;

  private final EntityDeletionOrUpdateAdapter<Text> __updateAdapterOfText;

  /**
   * A compiled DELETE shared between calls of deleteWord, which takes it with acquire and hands it
   * back with release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteWord;

  public TextDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Each adapter is built once here and keeps its compiled statement for reuse across calls.
    this.__insertionAdapterOfText = new EntityInsertionAdapter<Text>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a sentenceId of 0 into NULL, so an unsaved entity with id 0 never inserts a
        // literal 0 key. Any other id is inserted as given. OR REPLACE makes a constraint conflict
        // replace the existing row.
        return "INSERT OR REPLACE INTO `text` (`sentenceId`,`searched`,`meaning`,`source`,`target`,`type`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Text value) {
        // The id is bound as given, even when it is 0; the nullif in the SQL is what turns 0 into
        // NULL.
        stmt.bindLong(1, value.getSentenceId());
        // Each text column binds NULL when its getter returns null, and the string otherwise;
        // slots 2 to 6 follow the column order in createQuery.
        if (value.getSearchedText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSearchedText());
        }
        if (value.getMeaning() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMeaning());
        }
        if (value.getSource() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSource());
        }
        if (value.getTarget() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTarget());
        }
        if (value.getType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getType());
        }
      }
    };
    this.__deletionAdapterOfText = new EntityDeletionOrUpdateAdapter<Text>(__db) {
      @Override
      public String createQuery() {
        // Matches on the key column only, so the other fields of the Text passed in play no part,
        // and an id that matches no row deletes nothing.
        return "DELETE FROM `text` WHERE `sentenceId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Text value) {
        stmt.bindLong(1, value.getSentenceId());
      }
    };
    this.__updateAdapterOfText = new EntityDeletionOrUpdateAdapter<Text>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint violation fails the statement and undoes its change instead
        // of replacing another row.
        return "UPDATE OR ABORT `text` SET `sentenceId` = ?,`searched` = ?,`meaning` = ?,`source` = ?,`target` = ?,`type` = ? WHERE `sentenceId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Text value) {
        stmt.bindLong(1, value.getSentenceId());
        if (value.getSearchedText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSearchedText());
        }
        if (value.getMeaning() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMeaning());
        }
        if (value.getSource() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSource());
        }
        if (value.getTarget() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTarget());
        }
        if (value.getType() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getType());
        }
        // The seventh slot repeats sentenceId for the WHERE clause, so the row is found by its
        // current id and its key is written back unchanged; an unmatched id updates nothing.
        stmt.bindLong(7, value.getSentenceId());
      }
    };
    this.__preparedStmtOfDeleteWord = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // A row must match both columns. Because SQL '=' is never true against NULL, a null for
        // either argument deletes no rows.
        final String _query = "DELETE FROM text WHERE searched= ? AND meaning= ?";
        return _query;
      }
    };
  }

  @Override
  public void insertBookmark(final Text text) {
    // Fails fast if this blocking method is called from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Binds the Text and executes the statement; with OR REPLACE, a Text whose sentenceId
      // already exists overwrites that row instead of failing.
      __insertionAdapterOfText.insert(text);
      // Reached only if the insert did not throw. When it throws this line is skipped, and
      // endTransaction rolls the write back before the exception propagates.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBookmark(final Text text) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id and runs the DELETE. The row count is discarded, so deleting a row
      // that is not there goes unreported.
      __deletionAdapterOfText.handle(text);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateBookmark(final Text text) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE for this Text's sentenceId; as with delete, the count of changed rows is
      // not returned.
      __updateAdapterOfText.handle(text);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteWord(final String text, final String meaning) {
    __db.assertNotSuspendingTransaction();
    // Must be returned by the release in the finally below, which runs whether or not the delete
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteWord.acquire();
    int _argIndex = 1;
    if (text == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, text);
    }
    _argIndex = 2;
    if (meaning == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, meaning);
    }
    // The arguments are bound before the transaction starts; only the execute runs inside it, and
    // it is rolled back if it throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the statement is handed back on success and on failure
      // alike.
      __preparedStmtOfDeleteWord.release(_stmt);
    }
  }

  @Override
  public List<Text> getAll() {
    final String _sql = "Select * from text";
    // A pooled query with zero arguments; it is released in the finally, after the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false returns the cursor as it is rather than a copy, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are looked up by name once, before the loop; a missing column throws instead of
      // reading a wrong index.
      final int _cursorIndexOfSentenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sentenceId");
      final int _cursorIndexOfSearchedText = CursorUtil.getColumnIndexOrThrow(_cursor, "searched");
      final int _cursorIndexOfMeaning = CursorUtil.getColumnIndexOrThrow(_cursor, "meaning");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // getCount presizes the list. An empty table yields an empty list, never null.
      final List<Text> _result = new ArrayList<Text>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Text _item;
        _item = new Text();
        _item.setSentenceId(_cursor.getInt(_cursorIndexOfSentenceId));
        _item.setSearchedText(_cursor.getString(_cursorIndexOfSearchedText));
        _item.setMeaning(_cursor.getString(_cursorIndexOfMeaning));
        _item.setSource(_cursor.getString(_cursorIndexOfSource));
        _item.setTarget(_cursor.getString(_cursorIndexOfTarget));
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Text> getWords(final String type) {
    final String _sql = "Select * from text where type= ?";
    // 1 is the number of arguments. The null branch below binds NULL, which makes 'type = NULL'
    // match nothing and returns an empty list.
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
      // Same row-to-Text mapping as getAll, applied only to the rows whose type equals the
      // argument.
      final int _cursorIndexOfSentenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sentenceId");
      final int _cursorIndexOfSearchedText = CursorUtil.getColumnIndexOrThrow(_cursor, "searched");
      final int _cursorIndexOfMeaning = CursorUtil.getColumnIndexOrThrow(_cursor, "meaning");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<Text> _result = new ArrayList<Text>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Text _item;
        _item = new Text();
        _item.setSentenceId(_cursor.getInt(_cursorIndexOfSentenceId));
        _item.setSearchedText(_cursor.getString(_cursorIndexOfSearchedText));
        _item.setMeaning(_cursor.getString(_cursorIndexOfMeaning));
        _item.setSource(_cursor.getString(_cursorIndexOfSource));
        _item.setTarget(_cursor.getString(_cursorIndexOfTarget));
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Text getWord(final String text, final String type) {
    final String _sql = "Select * from text where searched= ? AND type= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (text == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, text);
    }
    _argIndex = 2;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The indexes are resolved even when no row matches, so a table lacking one of these columns
      // throws before null can be returned.
      final int _cursorIndexOfSentenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sentenceId");
      final int _cursorIndexOfSearchedText = CursorUtil.getColumnIndexOrThrow(_cursor, "searched");
      final int _cursorIndexOfMeaning = CursorUtil.getColumnIndexOrThrow(_cursor, "meaning");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final Text _result;
      // Only the first row the cursor yields is mapped. For example, two rows with searched 'go'
      // and type 'word' give back just one Text, and no match gives null.
      if (_cursor.moveToFirst()) {
        _result = new Text();
        _result.setSentenceId(_cursor.getInt(_cursorIndexOfSentenceId));
        _result.setSearchedText(_cursor.getString(_cursorIndexOfSearchedText));
        _result.setMeaning(_cursor.getString(_cursorIndexOfMeaning));
        _result.setSource(_cursor.getString(_cursorIndexOfSource));
        _result.setTarget(_cursor.getString(_cursorIndexOfTarget));
        _result.setType(_cursor.getString(_cursorIndexOfType));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both steps run whether the mapping succeeded or threw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Text> getSentences(final String type) {
    // Runs the same statement with the same mapping as getWords; for equal arguments the two
    // methods return equal lists.
    final String _sql = "Select * from text where type= ?";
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
      final int _cursorIndexOfSentenceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sentenceId");
      final int _cursorIndexOfSearchedText = CursorUtil.getColumnIndexOrThrow(_cursor, "searched");
      final int _cursorIndexOfMeaning = CursorUtil.getColumnIndexOrThrow(_cursor, "meaning");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfTarget = CursorUtil.getColumnIndexOrThrow(_cursor, "target");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<Text> _result = new ArrayList<Text>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Text _item;
        _item = new Text();
        _item.setSentenceId(_cursor.getInt(_cursorIndexOfSentenceId));
        _item.setSearchedText(_cursor.getString(_cursorIndexOfSearchedText));
        _item.setMeaning(_cursor.getString(_cursorIndexOfMeaning));
        _item.setSource(_cursor.getString(_cursorIndexOfSource));
        _item.setTarget(_cursor.getString(_cursorIndexOfTarget));
        _item.setType(_cursor.getString(_cursorIndexOfType));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
