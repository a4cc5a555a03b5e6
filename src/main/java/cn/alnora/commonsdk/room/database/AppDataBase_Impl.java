/*
 * Implements AppDataBase for Room: on first creation it makes both entity tables plus
 * room_master_table holding the identity hash, and on every open it checks the on-disk columns of
 * both tables against the expected ones. The open helper built in createOpenHelper drives
 * creation, validation and the onCreate/onOpen callbacks, and records the opened database. The
 * invalidation tracker watches both tables, clearAllTables empties them in one transaction, and
 * each DAO is created once on first request.
 */
package cn.alnora.commonsdk.room.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import cn.alnora.commonsdk.room.dao.HttpRequestDao;
import cn.alnora.commonsdk.room.dao.HttpRequestDao_Impl;
import cn.alnora.commonsdk.room.dao.LocalMapDao;
import cn.alnora.commonsdk.room.dao.LocalMapDao_Impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Written in the shape that room-compiler generates, as the DAO implementations beside it are;
 * Room.databaseBuilder finds it by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDataBase_Impl extends AppDataBase {
  // Written into room_master_table on creation and passed to RoomOpenHelper as both the identity
  // hash and the legacy hash, against which the stored value is compared when the database opens.
  static final String IDENTITY_HASH = "3b1f6e0d2c8a4f5e9d7c6b5a4e3d2c1b";

  // Created on the first httpRequestDao() call; volatile so the unlocked read sees a fully
  // constructed DAO.
  private volatile HttpRequestDao _httpRequestDao;

  private volatile LocalMapDao _localMapDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull DatabaseConfiguration config) {
    SupportSQLiteOpenHelper.Callback callback = new RoomOpenHelper(config,
        new RoomOpenHelper.Delegate(1) {
          @Override
          public void createAllTables(@NonNull SupportSQLiteDatabase db) {
            // Column names, types and NOT NULL flags here must agree with onValidateSchema, or the
            // freshly created schema would fail its own check.
            db.execSQL("CREATE TABLE IF NOT EXISTS `http_requests` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `_reqId` TEXT, `payload` TEXT, `maxRetry` INTEGER NOT NULL, `retryTimes` INTEGER NOT NULL, `_status` INTEGER NOT NULL, `code` INTEGER NOT NULL, `response` TEXT, `isRepetition` INTEGER NOT NULL, `rsv1` TEXT, `rsv2` TEXT, `rsv3` TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS `local_maps` (`_key` TEXT NOT NULL, `_value` TEXT, PRIMARY KEY(`_key`))");
            db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            // INSERT OR REPLACE on a fixed id keeps a single row, so recreating the tables
            // overwrites the hash instead of adding a second row.
            db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '"
                + IDENTITY_HASH + "')");
          }

          @Override
          public void dropAllTables(@NonNull SupportSQLiteDatabase db) {
            // Only the entity tables are dropped; room_master_table keeps its row, which the next
            // createAllTables replaces.
            db.execSQL("DROP TABLE IF EXISTS `http_requests`");
            db.execSQL("DROP TABLE IF EXISTS `local_maps`");
          }

          @Override
          public void onCreate(@NonNull SupportSQLiteDatabase db) {
            if (mCallbacks != null) {
              for (RoomDatabase.Callback cb : mCallbacks) cb.onCreate(db);
            }
          }

          @Override
          public void onOpen(@NonNull SupportSQLiteDatabase db) {
            // The database is recorded and the invalidation tracker set up before user callbacks
            // run, so callbacks can already use both.
            mDatabase = db;
            internalInitInvalidationTracker(db);
            if (mCallbacks != null) {
              for (RoomDatabase.Callback cb : mCallbacks) cb.onOpen(db);
            }
          }

          @Override
          public void onPreMigrate(@NonNull SupportSQLiteDatabase db) {
            // Drops full-text-search sync triggers ahead of a migration; neither table here is a
            // full-text table.
            DBUtil.dropFtsSyncTriggers(db);
          }

          @Override
          public void onPostMigrate(@NonNull SupportSQLiteDatabase db) {
          }

          @Override
          @NonNull
          public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull SupportSQLiteDatabase db) {
            // Expected columns of http_requests: primary key position 1 marks _id as the key and 0
            // means not in the key; the int columns are NOT NULL because the entity fields are
            // primitives.
            HashMap<String, TableInfo.Column> requests = new HashMap<>(12);
            requests.put("_id", column("_id", "INTEGER", true, 1));
            requests.put("_reqId", column("_reqId", "TEXT", false, 0));
            requests.put("payload", column("payload", "TEXT", false, 0));
            requests.put("maxRetry", column("maxRetry", "INTEGER", true, 0));
            requests.put("retryTimes", column("retryTimes", "INTEGER", true, 0));
            requests.put("_status", column("_status", "INTEGER", true, 0));
            requests.put("code", column("code", "INTEGER", true, 0));
            requests.put("response", column("response", "TEXT", false, 0));
            requests.put("isRepetition", column("isRepetition", "INTEGER", true, 0));
            requests.put("rsv1", column("rsv1", "TEXT", false, 0));
            requests.put("rsv2", column("rsv2", "TEXT", false, 0));
            requests.put("rsv3", column("rsv3", "TEXT", false, 0));
            RoomOpenHelper.ValidationResult result = validate(db, "http_requests", requests);
            // Stops at the first table that fails, so the message names only that table.
            if (!result.isValid) {
              return result;
            }
            HashMap<String, TableInfo.Column> maps = new HashMap<>(2);
            // _key is both NOT NULL and the primary key, matching the @NonNull @PrimaryKey field
            // of LocalMap.
            maps.put("_key", column("_key", "TEXT", true, 1));
            maps.put("_value", column("_value", "TEXT", false, 0));
            return validate(db, "local_maps", maps);
          }
        }, IDENTITY_HASH, IDENTITY_HASH);
    // The callback is wrapped by the configured factory's helper; no connection is opened until a
    // readable or writable database is first requested.
    SupportSQLiteOpenHelper.Configuration sqliteConfig = SupportSQLiteOpenHelper.Configuration
        .builder(config.context).name(config.name).callback(callback).build();
    return config.sqliteOpenHelperFactory.create(sqliteConfig);
  }

  private static TableInfo.Column column(String name, String type, boolean notNull, int primaryKeyPosition) {
    // Builds one expected column with no default value.
    return new TableInfo.Column(name, type, notNull, primaryKeyPosition, null, TableInfo.CREATED_FROM_ENTITY);
  }

  private static RoomOpenHelper.ValidationResult validate(SupportSQLiteDatabase db, String table,
      HashMap<String, TableInfo.Column> columns) {
    TableInfo expected = new TableInfo(table, columns,
        new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
    // Reads the table's actual columns from the database; a missing table yields no columns, so
    // the comparison fails and the message shows what was found.
    TableInfo existing = TableInfo.read(db, table);
    if (!expected.equals(existing)) {
      // The message starts with the table name, e.g. "local_maps." followed by the expected and
      // the found descriptions.
      return new RoomOpenHelper.ValidationResult(false,
          table + ".\n Expected:\n" + expected + "\n Found:\n" + existing);
    }
    return new RoomOpenHelper.ValidationResult(true, null);
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both tables are tracked with no shadow tables or views, so observers of either table are
    // told of writes to it.
    return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "http_requests", "local_maps");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes and VACUUM block.
    super.assertNotMainThread();
    SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      db.execSQL("DELETE FROM `http_requests`");
      db.execSQL("DELETE FROM `local_maps`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run only after the transaction has ended, because VACUUM cannot
      // run inside a transaction; the inTransaction check skips it when an outer transaction is
      // still open.
      db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!db.inTransaction()) db.execSQL("VACUUM");
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Neither DAO needs type converters, so each maps to an empty list.
    HashMap<Class<?>, List<Class<?>>> map = new HashMap<>();
    map.put(HttpRequestDao.class, Collections.emptyList());
    map.put(LocalMapDao.class, Collections.emptyList());
    return map;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so the spec set and the migration list are empty.
    return new HashSet<>();
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> specs) {
    return new ArrayList<>();
  }

  @Override
  public HttpRequestDao httpRequestDao() {
    // Unlocked fast path once the DAO exists; the lock covers only the first creation, so two
    // threads never build two DAOs.
    if (_httpRequestDao != null) return _httpRequestDao;
    synchronized (this) {
      if (_httpRequestDao == null) _httpRequestDao = new HttpRequestDao_Impl(this);
      return _httpRequestDao;
    }
  }

  @Override
  public LocalMapDao localMapDao() {
    // Same lazy, locked creation as httpRequestDao().
    if (_localMapDao != null) return _localMapDao;
    synchronized (this) {
      if (_localMapDao == null) _localMapDao = new LocalMapDao_Impl(this);
      return _localMapDao;
    }
  }
}
