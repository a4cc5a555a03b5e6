/*
 * Implements LocalMapDao over a RoomDatabase, binding LocalMap.key and value to the _key and
 * _value columns by hand. Writes run inside a database transaction marked successful only after
 * the statement completes, so an exception leaves it unmarked and endTransaction rolls it back.
 * Reads acquire a pooled RoomSQLiteQuery, run it through DBUtil, and close the cursor and release
 * the query in finally. Inserts, updates and deletes reuse adapters and shared statements built
 * once in the constructor.
 */
package cn.alnora.commonsdk.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import cn.alnora.commonsdk.room.table.LocalMap;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class LocalMapDao_Impl implements LocalMapDao {
  // Database every method runs against; it also owns the transactions.
  private final RoomDatabase __db;

  // Binds key and value for INSERT OR REPLACE, matching the REPLACE conflict rule declared on
  // insert and insertAll.
  private final EntityInsertionAdapter<LocalMap> __insertionAdapterOfLocalMap;

  // Deletes match rows by _key only; the value is never bound.
  private final EntityDeletionOrUpdateAdapter<LocalMap> __deletionAdapterOfLocalMap;

  // Binds the key twice, as new key and in the WHERE clause, so an update rewrites the value of
  // the row with the same key.
  private final EntityDeletionOrUpdateAdapter<LocalMap> __updateAdapterOfLocalMap;

  // Compiled once and reused by deleteByKey; each acquire is paired with a release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByKey;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public LocalMapDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalMap = new EntityInsertionAdapter<LocalMap>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `local_maps` (`_key`,`_value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalMap value) {
        // A null field is bound as SQL NULL instead of passing null to bindString.
        if (value.key == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.key);
        }
        if (value.value == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.value);
        }
      }
    };
    this.__deletionAdapterOfLocalMap = new EntityDeletionOrUpdateAdapter<LocalMap>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `local_maps` WHERE `_key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalMap value) {
        if (value.key == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.key);
        }
      }
    };
    this.__updateAdapterOfLocalMap = new EntityDeletionOrUpdateAdapter<LocalMap>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement, and the surrounding transaction
        // then rolls back.
        return "UPDATE OR ABORT `local_maps` SET `_key` = ?,`_value` = ? WHERE `_key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalMap value) {
        if (value.key == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.key);
        }
        if (value.value == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.value);
        }
        // Parameter 3 is the WHERE key and repeats parameter 1, so the key column is set to its
        // current value.
        if (value.key == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.key);
        }
      }
    };
    this.__preparedStmtOfDeleteByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM local_maps WHERE _key = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM local_maps";
        return _query;
      }
    };
  }

  @Override
  public int count() {
    final String _sql = "SELECT COUNT(*) FROM local_maps";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Guards against a blocking query while a suspending transaction is active on this database.
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT(*) yields one row; the 0 fallback covers only an empty cursor.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insert(final LocalMap map) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite row id; under REPLACE a conflicting row is deleted and a new one
      // inserted.
      long _result = __insertionAdapterOfLocalMap.insertAndReturnId(map);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long[] insertAll(final LocalMap[] maps) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Ids come back in the order of maps, and the inserts commit together or not at all.
      long[] _result = __insertionAdapterOfLocalMap.insertAndReturnIdsArray(maps);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final LocalMap[] maps) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple sums the rows changed per map, e.g. three maps with one absent key give 2.
      _total +=__updateAdapterOfLocalMap.handleMultiple(maps);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final LocalMap[] map) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The count from handleMultiple is discarded because delete returns void.
      __deletionAdapterOfLocalMap.handleMultiple(map);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteByKey(final String key) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is released in finally after endTransaction, returning it for the next
    // call.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByKey.acquire();
    int _argIndex = 1;
    // A null key binds NULL, and since _key = NULL is never true in SQL, nothing is deleted and 0
    // is returned.
    if (key == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByKey.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The affected-row count is dropped because deleteAll returns void.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<LocalMap> getAll() {
    final String _sql = "SELECT * FROM local_maps";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column lookups throw if the result lacks _key or _value, before any row is read.
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "_key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "_value");
      // Sized to the row count; an empty table yields an empty list, not null.
      final List<LocalMap> _result = new ArrayList<LocalMap>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LocalMap _item;
        _item = new LocalMap();
        _item.key = _cursor.getString(_cursorIndexOfKey);
        _item.value = _cursor.getString(_cursorIndexOfValue);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LocalMap selectByKey(final String key) {
    final String _sql = "SELECT * FROM local_maps WHERE _key = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL; _key = NULL matches no row, so the result is null.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "_key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "_value");
      final LocalMap _result;
      // Only the first row is read; if none matched, null is returned.
      if(_cursor.moveToFirst()) {
        _result = new LocalMap();
        _result.key = _cursor.getString(_cursorIndexOfKey);
        _result.value = _cursor.getString(_cursorIndexOfValue);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
