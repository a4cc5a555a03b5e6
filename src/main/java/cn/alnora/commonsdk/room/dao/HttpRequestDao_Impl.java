/*
 * Stores and reads HttpRequest records in the http_requests SQLite table through a Room database
 * handle. The constructor builds one reusable statement object per write operation. The write
 * methods run those statements inside a transaction that commits only when
 * setTransactionSuccessful is reached. The query methods borrow a pooled RoomSQLiteQuery, bind
 * their arguments, copy each cursor row into a new HttpRequest column by column, and close the
 * cursor and release the query in a finally block. Every method blocks the calling thread, and all
 * of them share the single __db passed to the constructor.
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

import cn.alnora.commonsdk.room.table.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * The suppressed warnings cover the raw or deprecated library calls used below; they do not change
 * runtime behaviour.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class HttpRequestDao_Impl implements HttpRequestDao {
  // Shared database handle used for every transaction, query and statement in this class; the
  // statement objects built in the constructor are bound to this same instance.
  private final RoomDatabase __db;

  // Inserts a whole HttpRequest, binding all twelve columns, and reports the new row id back to
  // the caller.
  private final EntityInsertionAdapter<HttpRequest> __insertionAdapterOfHttpRequest;

  // Deletes one row per entity, matching on its _id only; every other field of the passed object
  // is ignored.
  private final EntityDeletionOrUpdateAdapter<HttpRequest> __deletionAdapterOfHttpRequest;

  // Rewrites every column of the row whose _id equals the entity's id, including _id itself.
  private final EntityDeletionOrUpdateAdapter<HttpRequest> __updateAdapterOfHttpRequest;

  // Single-parameter DELETE keyed by a raw id, so callers can delete without building an
  // HttpRequest.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  // Parameterless DELETE that empties the whole table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Only builds the statement objects here; the SQL they hold is compiled later, when each one is
  // first used.
  public HttpRequestDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // The insert adapter is reused for single and array inserts, so both paths share the same SQL
    // and the same binding order.
    this.__insertionAdapterOfHttpRequest = new EntityInsertionAdapter<HttpRequest>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT makes a constraint conflict throw instead of silently replacing or
        // skipping a row. nullif(?, 0) turns a bound id of 0 into NULL before it reaches the _id
        // column, so an object whose id is still 0 does not store the literal 0. The twelve
        // placeholders map in order to the column list, and bind() must fill indexes 1 to 12 in
        // that same order.
        return "INSERT OR ABORT INTO `http_requests` (`_id`,`_reqId`,`payload`,`maxRetry`,`retryTimes`,`_status`,`code`,`response`,`isRepetition`,`rsv1`,`rsv2`,`rsv3`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HttpRequest value) {
        // SQLite placeholder indexes are 1-based, so index 1 is _id; a value of 0 here becomes
        // NULL through the nullif in the SQL above.
        stmt.bindLong(1, value.getId());
        // Each String column is checked for null, so a null field is stored as SQL NULL and never
        // passed to bindString.
        if (value.getReqId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getReqId());
        }
        if (value.getPayload() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPayload());
        }
        // The int fields are widened to long by bindLong; indexes 4 to 7 follow the column order
        // maxRetry, retryTimes, _status, code.
        stmt.bindLong(4, value.getMaxRetry());
        stmt.bindLong(5, value.getRetryTimes());
        stmt.bindLong(6, value.getStatus());
        stmt.bindLong(7, value.getCode());
        if (value.getResponse() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getResponse());
        }
        // isRepetition is held as an int, not a boolean, and is written as a number.
        stmt.bindLong(9, value.getIsRepetition());
        if (value.getRsv1() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRsv1());
        }
        if (value.getRsv2() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRsv2());
        }
        if (value.getRsv3() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRsv3());
        }
      }
    };
    // The delete adapter binds only the id, so two HttpRequest objects with the same id delete the
    // same row.
    this.__deletionAdapterOfHttpRequest = new EntityDeletionOrUpdateAdapter<HttpRequest>(__db) {
      @Override
      public String createQuery() {
        // Deleting an id that is not in the table affects 0 rows and does not throw.
        return "DELETE FROM `http_requests` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HttpRequest value) {
        // The single placeholder is the WHERE _id value.
        stmt.bindLong(1, value.getId());
      }
    };
    // The update adapter uses the same column order as the insert adapter for indexes 1 to 12,
    // then adds the key as index 13.
    this.__updateAdapterOfHttpRequest = new EntityDeletionOrUpdateAdapter<HttpRequest>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT throws on a constraint conflict, for example if a changed column breaks
        // a uniqueness rule. The WHERE clause uses the same id that is written to _id, so the key
        // column is written back unchanged.
        return "UPDATE OR ABORT `http_requests` SET `_id` = ?,`_reqId` = ?,`payload` = ?,`maxRetry` = ?,`retryTimes` = ?,`_status` = ?,`code` = ?,`response` = ?,`isRepetition` = ?,`rsv1` = ?,`rsv2` = ?,`rsv3` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, HttpRequest value) {
        // Index 1 writes the new _id value, and index 137 below supplies the WHERE match; both
        // come from getId(), so the row keeps its key.
        stmt.bindLong(1, value.getId());
        if (value.getReqId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getReqId());
        }
        if (value.getPayload() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPayload());
        }
        stmt.bindLong(4, value.getMaxRetry());
        stmt.bindLong(5, value.getRetryTimes());
        stmt.bindLong(6, value.getStatus());
        stmt.bindLong(7, value.getCode());
        if (value.getResponse() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getResponse());
        }
        stmt.bindLong(9, value.getIsRepetition());
        if (value.getRsv1() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRsv1());
        }
        if (value.getRsv2() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRsv2());
        }
        if (value.getRsv3() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getRsv3());
        }
        // Index 13 is the WHERE _id placeholder, which decides which row is updated; if no row has
        // this id, nothing changes and the count is 0.
        stmt.bindLong(13, value.getId());
      }
    };
    // This shared statement is compiled once and handed out with acquire(); each caller must
    // release() it so it can be reused.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The id is bound as a parameter, not concatenated, so the same compiled statement serves
        // every id.
        final String _query = "DELETE FROM http_requests WHERE _id = ?";
        return _query;
      }
    };
    // This statement has no parameters, so it can be executed as soon as it is acquired.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause: every row is removed.
        final String _query = "DELETE FROM http_requests";
        return _query;
      }
    };
  }

  // Inserts one record and returns the row id that SQLite assigned. An INSERT OR ABORT conflict
  // throws out of this method, and because the success flag is never set, endTransaction rolls the
  // transaction back.
  @Override
  public long insert(HttpRequest httpRequest) {
    // Throws if the current thread is inside a suspending (coroutine) transaction, where this
    // blocking call is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The row id is read from the same statement execution, so it matches the row just written.
      long _result = __insertionAdapterOfHttpRequest.insertAndReturnId(httpRequest);
      // Marks the transaction for commit; without this call, endTransaction in the finally block
      // would roll back the insert.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both success and exception, so the transaction is always closed and the connection
      // is not left holding a transaction.
      __db.endTransaction();
    }
  }

  // Inserts all elements in one transaction, so either every row is added or, if any insert
  // throws, none are kept.
  @Override
  public long[] insertAll(HttpRequest[] httpRequest) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The returned ids are in the same order as the input array, one per element; for example,
      // inserting three new records yields three ids in array order.
      long[] _result = __insertionAdapterOfHttpRequest.insertAndReturnIdsArray(httpRequest);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns how many rows were removed: 1 if a row with this id existed, otherwise 0.
  @Override
  public int delete(HttpRequest httpRequest) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() binds the entity, executes the DELETE and returns the affected row count.
      _total +=__deletionAdapterOfHttpRequest.handle(httpRequest);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Returns 1 when a row with the object's id was rewritten and 0 when no such id exists; a
  // missing row is not inserted.
  @Override
  public int update(HttpRequest httpRequest) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() executes the 13-parameter UPDATE for this single object.
      _total +=__updateAdapterOfHttpRequest.handle(httpRequest);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Updates every element inside one transaction and returns the sum of their affected row counts.
  // For example, an array of 3 where one id is missing returns 2.
  @Override
  public int update(HttpRequest[] httpRequestList) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple() reuses one compiled statement, rebinding it for each element and adding
      // up the counts.
      _total +=__updateAdapterOfHttpRequest.handleMultiple(httpRequestList);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every element inside one transaction; the result is the total number of rows removed,
  // so duplicate ids in the array count only once in the table.
  @Override
  public int delete(HttpRequest[] httpRequestList) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each element is matched on its id alone, as in the single delete.
      _total +=__deletionAdapterOfHttpRequest.handleMultiple(httpRequestList);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes by raw id and returns the affected row count, 0 or 1 when each id is unique.
  @Override
  public int deleteById(long _id) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins and released only after it
    // ends, so it is never handed to another caller while in use.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // Binding happens before the transaction starts; the statement is only executed inside it.
    _stmt.bindLong(_argIndex, _id);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows the DELETE changed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after endTransaction, so the statement goes back for reuse even if the delete
      // threw.
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  // Removes every row and does not report how many were deleted.
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The affected row count is discarded because this method returns void.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returning the statement in finally lets the next deleteAll reuse it.
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  // Returns every row as a new list of new HttpRequest objects. An empty table gives an empty
  // list, never null.
  @Override
  public List<HttpRequest> getAll() {
    final String _sql = "SELECT * FROM http_requests";
    // The pooled query is acquired with 0 arguments because the SQL has no placeholders; it must
    // be released after use.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // DBUtil.query runs the statement on __db; false means the cursor is returned as-is instead of
    // copied, and null means no cancellation signal is used.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so every row is read with
      // fixed indexes. If a column is missing, this throws before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfReqId = CursorUtil.getColumnIndexOrThrow(_cursor, "_reqId");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfMaxRetry = CursorUtil.getColumnIndexOrThrow(_cursor, "maxRetry");
      final int _cursorIndexOfRetryTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "retryTimes");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "_status");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfIsRepetition = CursorUtil.getColumnIndexOrThrow(_cursor, "isRepetition");
      final int _cursorIndexOfRsv1 = CursorUtil.getColumnIndexOrThrow(_cursor, "rsv1");
      final int _cursorIndexOfRsv2 = CursorUtil.getColumnIndexOrThrow(_cursor, "rsv2");
      final int _cursorIndexOfRsv3 = CursorUtil.getColumnIndexOrThrow(_cursor, "rsv3");
      // getCount() is only used as the initial capacity of the list; the loop below still decides
      // how many items are added.
      final List<HttpRequest> _result = new ArrayList<HttpRequest>(_cursor.getCount());
      // moveToNext starts before the first row, so each pass handles exactly one row and the loop
      // ends after the last one.
      while(_cursor.moveToNext()) {
        final HttpRequest _item;
        _item = new HttpRequest();
        final long _tmpId;
        // Each column is read with the getter that matches the HttpRequest field type: getLong for
        // the id, getInt for the numeric fields, and getString for the text fields.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpReqId;
        _tmpReqId = _cursor.getString(_cursorIndexOfReqId);
        _item.setReqId(_tmpReqId);
        final String _tmpPayload;
        _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        _item.setPayload(_tmpPayload);
        final int _tmpMaxRetry;
        _tmpMaxRetry = _cursor.getInt(_cursorIndexOfMaxRetry);
        _item.setMaxRetry(_tmpMaxRetry);
        final int _tmpRetryTimes;
        _tmpRetryTimes = _cursor.getInt(_cursorIndexOfRetryTimes);
        _item.setRetryTimes(_tmpRetryTimes);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpCode;
        _tmpCode = _cursor.getInt(_cursorIndexOfCode);
        _item.setCode(_tmpCode);
        final String _tmpResponse;
        _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        _item.setResponse(_tmpResponse);
        final int _tmpIsRepetition;
        _tmpIsRepetition = _cursor.getInt(_cursorIndexOfIsRepetition);
        _item.setIsRepetition(_tmpIsRepetition);
        final String _tmpRsv1;
        _tmpRsv1 = _cursor.getString(_cursorIndexOfRsv1);
        _item.setRsv1(_tmpRsv1);
        final String _tmpRsv2;
        _tmpRsv2 = _cursor.getString(_cursorIndexOfRsv2);
        _item.setRsv2(_tmpRsv2);
        final String _tmpRsv3;
        _tmpRsv3 = _cursor.getString(_cursorIndexOfRsv3);
        _item.setRsv3(_tmpRsv3);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the query frees the cursor's resources even if mapping
      // a row threw.
      _cursor.close();
      // release() returns the RoomSQLiteQuery to its shared pool, so it must not be used after
      // this point.
      _statement.release();
    }
  }

  // Returns rows whose _status exactly equals the argument, as a list that may be empty.
  @Override
  public List<HttpRequest> selectByStatus(int status) {
    // Only the WHERE clause differs from getAll; the row mapping below is identical, so a change
    // to the columns must be made in every query method.
    final String _sql = "SELECT * FROM http_requests WHERE _status = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int status is bound as a long into placeholder 1, matching the single argument the query
    // was acquired with.
    _statement.bindLong(_argIndex, status);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfReqId = CursorUtil.getColumnIndexOrThrow(_cursor, "_reqId");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfMaxRetry = CursorUtil.getColumnIndexOrThrow(_cursor, "maxRetry");
      final int _cursorIndexOfRetryTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "retryTimes");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "_status");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfIsRepetition = CursorUtil.getColumnIndexOrThrow(_cursor, "isRepetition");
      final int _cursorIndexOfRsv1 = CursorUtil.getColumnIndexOrThrow(_cursor, "rsv1");
      final int _cursorIndexOfRsv2 = CursorUtil.getColumnIndexOrThrow(_cursor, "rsv2");
      final int _cursorIndexOfRsv3 = CursorUtil.getColumnIndexOrThrow(_cursor, "rsv3");
      final List<HttpRequest> _result = new ArrayList<HttpRequest>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HttpRequest _item;
        _item = new HttpRequest();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpReqId;
        _tmpReqId = _cursor.getString(_cursorIndexOfReqId);
        _item.setReqId(_tmpReqId);
        final String _tmpPayload;
        _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        _item.setPayload(_tmpPayload);
        final int _tmpMaxRetry;
        _tmpMaxRetry = _cursor.getInt(_cursorIndexOfMaxRetry);
        _item.setMaxRetry(_tmpMaxRetry);
        final int _tmpRetryTimes;
        _tmpRetryTimes = _cursor.getInt(_cursorIndexOfRetryTimes);
        _item.setRetryTimes(_tmpRetryTimes);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpCode;
        _tmpCode = _cursor.getInt(_cursorIndexOfCode);
        _item.setCode(_tmpCode);
        final String _tmpResponse;
        _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        _item.setResponse(_tmpResponse);
        final int _tmpIsRepetition;
        _tmpIsRepetition = _cursor.getInt(_cursorIndexOfIsRepetition);
        _item.setIsRepetition(_tmpIsRepetition);
        final String _tmpRsv1;
        _tmpRsv1 = _cursor.getString(_cursorIndexOfRsv1);
        _item.setRsv1(_tmpRsv1);
        final String _tmpRsv2;
        _tmpRsv2 = _cursor.getString(_cursorIndexOfRsv2);
        _item.setRsv2(_tmpRsv2);
        final String _tmpRsv3;
        _tmpRsv3 = _cursor.getString(_cursorIndexOfRsv3);
        _item.setRsv3(_tmpRsv3);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows whose _reqId equals the argument. In SQL, a comparison with NULL is never true,
  // so a null reqId binds NULL and the result is an empty list.
  @Override
  public List<HttpRequest> selectByReqId(String reqId) {
    final String _sql = "SELECT * FROM http_requests WHERE _reqId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The null check keeps a null String from being passed to bindString.
    if (reqId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, reqId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfReqId = CursorUtil.getColumnIndexOrThrow(_cursor, "_reqId");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfMaxRetry = CursorUtil.getColumnIndexOrThrow(_cursor, "maxRetry");
      final int _cursorIndexOfRetryTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "retryTimes");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "_status");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfIsRepetition = CursorUtil.getColumnIndexOrThrow(_cursor, "isRepetition");
      final int _cursorIndexOfRsv1 = CursorUtil.getColumnIndexOrThrow(_cursor, "rsv1");
      final int _cursorIndexOfRsv2 = CursorUtil.getColumnIndexOrThrow(_cursor, "rsv2");
      final int _cursorIndexOfRsv3 = CursorUtil.getColumnIndexOrThrow(_cursor, "rsv3");
      final List<HttpRequest> _result = new ArrayList<HttpRequest>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HttpRequest _item;
        _item = new HttpRequest();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpReqId;
        _tmpReqId = _cursor.getString(_cursorIndexOfReqId);
        _item.setReqId(_tmpReqId);
        final String _tmpPayload;
        _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        _item.setPayload(_tmpPayload);
        final int _tmpMaxRetry;
        _tmpMaxRetry = _cursor.getInt(_cursorIndexOfMaxRetry);
        _item.setMaxRetry(_tmpMaxRetry);
        final int _tmpRetryTimes;
        _tmpRetryTimes = _cursor.getInt(_cursorIndexOfRetryTimes);
        _item.setRetryTimes(_tmpRetryTimes);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpCode;
        _tmpCode = _cursor.getInt(_cursorIndexOfCode);
        _item.setCode(_tmpCode);
        final String _tmpResponse;
        _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        _item.setResponse(_tmpResponse);
        final int _tmpIsRepetition;
        _tmpIsRepetition = _cursor.getInt(_cursorIndexOfIsRepetition);
        _item.setIsRepetition(_tmpIsRepetition);
        final String _tmpRsv1;
        _tmpRsv1 = _cursor.getString(_cursorIndexOfRsv1);
        _item.setRsv1(_tmpRsv1);
        final String _tmpRsv2;
        _tmpRsv2 = _cursor.getString(_cursorIndexOfRsv2);
        _item.setRsv2(_tmpRsv2);
        final String _tmpRsv3;
        _tmpRsv3 = _cursor.getString(_cursorIndexOfRsv3);
        _item.setRsv3(_tmpRsv3);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows with the given request id whose _id is at most the given id, so the boundary row
  // is included. For example, reqId "a" with id 5 matches rows with ids 3 and 5 but not 7.
  @Override
  public List<HttpRequest> selectIdAndReqId(String reqId, long id) {
    // Two placeholders, so the query is acquired with an argument count of 2: index 1 is the reqId
    // and index 2 is the id limit.
    final String _sql = "SELECT * FROM http_requests WHERE _reqId = ? AND _id <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (reqId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, reqId);
    }
    // Switching to the second placeholder before binding the numeric upper bound.
    _argIndex = 2;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfReqId = CursorUtil.getColumnIndexOrThrow(_cursor, "_reqId");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfMaxRetry = CursorUtil.getColumnIndexOrThrow(_cursor, "maxRetry");
      final int _cursorIndexOfRetryTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "retryTimes");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "_status");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfIsRepetition = CursorUtil.getColumnIndexOrThrow(_cursor, "isRepetition");
      final int _cursorIndexOfRsv1 = CursorUtil.getColumnIndexOrThrow(_cursor, "rsv1");
      final int _cursorIndexOfRsv2 = CursorUtil.getColumnIndexOrThrow(_cursor, "rsv2");
      final int _cursorIndexOfRsv3 = CursorUtil.getColumnIndexOrThrow(_cursor, "rsv3");
      final List<HttpRequest> _result = new ArrayList<HttpRequest>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HttpRequest _item;
        _item = new HttpRequest();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpReqId;
        _tmpReqId = _cursor.getString(_cursorIndexOfReqId);
        _item.setReqId(_tmpReqId);
        final String _tmpPayload;
        _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        _item.setPayload(_tmpPayload);
        final int _tmpMaxRetry;
        _tmpMaxRetry = _cursor.getInt(_cursorIndexOfMaxRetry);
        _item.setMaxRetry(_tmpMaxRetry);
        final int _tmpRetryTimes;
        _tmpRetryTimes = _cursor.getInt(_cursorIndexOfRetryTimes);
        _item.setRetryTimes(_tmpRetryTimes);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpCode;
        _tmpCode = _cursor.getInt(_cursorIndexOfCode);
        _item.setCode(_tmpCode);
        final String _tmpResponse;
        _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        _item.setResponse(_tmpResponse);
        final int _tmpIsRepetition;
        _tmpIsRepetition = _cursor.getInt(_cursorIndexOfIsRepetition);
        _item.setIsRepetition(_tmpIsRepetition);
        final String _tmpRsv1;
        _tmpRsv1 = _cursor.getString(_cursorIndexOfRsv1);
        _item.setRsv1(_tmpRsv1);
        final String _tmpRsv2;
        _tmpRsv2 = _cursor.getString(_cursorIndexOfRsv2);
        _item.setRsv2(_tmpRsv2);
        final String _tmpRsv3;
        _tmpRsv3 = _cursor.getString(_cursorIndexOfRsv3);
        _item.setRsv3(_tmpRsv3);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns rows whose _status is strictly greater than the argument, whatever the parameter's
  // name suggests. An argument of 2 matches statuses 3 and above but not 2.
  @Override
  public List<HttpRequest> selectMinStatus(int maxStatus) {
    // The comparison is >, so rows whose status equals the argument are left out.
    final String _sql = "SELECT * FROM http_requests WHERE _status > ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, maxStatus);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfReqId = CursorUtil.getColumnIndexOrThrow(_cursor, "_reqId");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfMaxRetry = CursorUtil.getColumnIndexOrThrow(_cursor, "maxRetry");
      final int _cursorIndexOfRetryTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "retryTimes");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "_status");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfIsRepetition = CursorUtil.getColumnIndexOrThrow(_cursor, "isRepetition");
      final int _cursorIndexOfRsv1 = CursorUtil.getColumnIndexOrThrow(_cursor, "rsv1");
      final int _cursorIndexOfRsv2 = CursorUtil.getColumnIndexOrThrow(_cursor, "rsv2");
      final int _cursorIndexOfRsv3 = CursorUtil.getColumnIndexOrThrow(_cursor, "rsv3");
      final List<HttpRequest> _result = new ArrayList<HttpRequest>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final HttpRequest _item;
        _item = new HttpRequest();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpReqId;
        _tmpReqId = _cursor.getString(_cursorIndexOfReqId);
        _item.setReqId(_tmpReqId);
        final String _tmpPayload;
        _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        _item.setPayload(_tmpPayload);
        final int _tmpMaxRetry;
        _tmpMaxRetry = _cursor.getInt(_cursorIndexOfMaxRetry);
        _item.setMaxRetry(_tmpMaxRetry);
        final int _tmpRetryTimes;
        _tmpRetryTimes = _cursor.getInt(_cursorIndexOfRetryTimes);
        _item.setRetryTimes(_tmpRetryTimes);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final int _tmpCode;
        _tmpCode = _cursor.getInt(_cursorIndexOfCode);
        _item.setCode(_tmpCode);
        final String _tmpResponse;
        _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        _item.setResponse(_tmpResponse);
        final int _tmpIsRepetition;
        _tmpIsRepetition = _cursor.getInt(_cursorIndexOfIsRepetition);
        _item.setIsRepetition(_tmpIsRepetition);
        final String _tmpRsv1;
        _tmpRsv1 = _cursor.getString(_cursorIndexOfRsv1);
        _item.setRsv1(_tmpRsv1);
        final String _tmpRsv2;
        _tmpRsv2 = _cursor.getString(_cursorIndexOfRsv2);
        _item.setRsv2(_tmpRsv2);
        final String _tmpRsv3;
        _tmpRsv3 = _cursor.getString(_cursorIndexOfRsv3);
        _item.setRsv3(_tmpRsv3);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one row by _id and returns it, or null if no row has that id.
  @Override
  public HttpRequest selectById(long id) {
    final String _sql = "SELECT * FROM http_requests WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfReqId = CursorUtil.getColumnIndexOrThrow(_cursor, "_reqId");
      final int _cursorIndexOfPayload = CursorUtil.getColumnIndexOrThrow(_cursor, "payload");
      final int _cursorIndexOfMaxRetry = CursorUtil.getColumnIndexOrThrow(_cursor, "maxRetry");
      final int _cursorIndexOfRetryTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "retryTimes");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "_status");
      final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "code");
      final int _cursorIndexOfResponse = CursorUtil.getColumnIndexOrThrow(_cursor, "response");
      final int _cursorIndexOfIsRepetition = CursorUtil.getColumnIndexOrThrow(_cursor, "isRepetition");
      final int _cursorIndexOfRsv1 = CursorUtil.getColumnIndexOrThrow(_cursor, "rsv1");
      final int _cursorIndexOfRsv2 = CursorUtil.getColumnIndexOrThrow(_cursor, "rsv2");
      final int _cursorIndexOfRsv3 = CursorUtil.getColumnIndexOrThrow(_cursor, "rsv3");
      final HttpRequest _result;
      // Only the first row is read; if several rows shared an id, the rest would be ignored.
      if(_cursor.moveToFirst()) {
        _result = new HttpRequest();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpReqId;
        _tmpReqId = _cursor.getString(_cursorIndexOfReqId);
        _result.setReqId(_tmpReqId);
        final String _tmpPayload;
        _tmpPayload = _cursor.getString(_cursorIndexOfPayload);
        _result.setPayload(_tmpPayload);
        final int _tmpMaxRetry;
        _tmpMaxRetry = _cursor.getInt(_cursorIndexOfMaxRetry);
        _result.setMaxRetry(_tmpMaxRetry);
        final int _tmpRetryTimes;
        _tmpRetryTimes = _cursor.getInt(_cursorIndexOfRetryTimes);
        _result.setRetryTimes(_tmpRetryTimes);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _result.setStatus(_tmpStatus);
        final int _tmpCode;
        _tmpCode = _cursor.getInt(_cursorIndexOfCode);
        _result.setCode(_tmpCode);
        final String _tmpResponse;
        _tmpResponse = _cursor.getString(_cursorIndexOfResponse);
        _result.setResponse(_tmpResponse);
        final int _tmpIsRepetition;
        _tmpIsRepetition = _cursor.getInt(_cursorIndexOfIsRepetition);
        _result.setIsRepetition(_tmpIsRepetition);
        final String _tmpRsv1;
        _tmpRsv1 = _cursor.getString(_cursorIndexOfRsv1);
        _result.setRsv1(_tmpRsv1);
        final String _tmpRsv2;
        _tmpRsv2 = _cursor.getString(_cursorIndexOfRsv2);
        _result.setRsv2(_tmpRsv2);
        final String _tmpRsv3;
        _tmpRsv3 = _cursor.getString(_cursorIndexOfRsv3);
        _result.setRsv3(_tmpRsv3);
      } else {
        // The null return means no row matched, so callers must check for null before using the
        // result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the number of rows in the table through an aggregate query, without loading any
  // records.
  @Override
  public int count() {
    // COUNT(*) always yields exactly one row with one column, even when the table is empty.
    final String _sql = "SELECT COUNT(*) FROM http_requests";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // Column 0 is the only column of the aggregate result, so no lookup by name is needed.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        // This fallback applies only if the cursor has no row at all; an empty table still takes
        // the branch above and reads 0 from it.
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
