/*
 * Runs one query over the dairy table and turns each cursor row into a Dairy, setting word and
 * meaning from columns found by name. It runs on the caller's thread and opens the database on
 * first use.
 */
package com.eltefen.englishurdu.learnenglish.appdict.db.more;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the `dairy` table of the bundled "more" database.
 */
public final class DairyDao_Impl implements DairyDao {
  private final RoomDatabase __db;

  public DairyDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public List<Dairy> gelAllDairies() {
    final String _sql = "Select * from dairy";
    // A query with no bind arguments, taken from Room's pool and handed back in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so their order in the copied file does not matter; a missing
      // column throws IllegalArgumentException.
      final int _cursorIndexOfWord = CursorUtil.getColumnIndexOrThrow(_cursor, "word");
      final int _cursorIndexOfMeaning = CursorUtil.getColumnIndexOrThrow(_cursor, "meaning");
      // Sized to the row count; an empty table gives an empty list, not null.
      final List<Dairy> _result = new ArrayList<Dairy>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Dairy _item;
        _item = new Dairy();
        _item.setWord(_cursor.getString(_cursorIndexOfWord));
        _item.setMeaning(_cursor.getString(_cursorIndexOfMeaning));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
