/*
 * Declares Room access to the local_maps key/value table of LocalMap rows, where inserts replace
 * any row they conflict with.
 */
package cn.alnora.commonsdk.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import cn.alnora.commonsdk.room.table.LocalMap;

import java.util.List;

@Dao
public interface LocalMapDao {
    @Query("SELECT COUNT(*) FROM local_maps")
    int count();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(LocalMap map);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long[] insertAll(LocalMap[] maps);

    /**
     * Returns the number of rows changed, 0 when no key matched.
     */
    @Update
    int update(LocalMap[] maps);

    @Delete
    void delete(LocalMap[] map);

    @Query("SELECT * FROM local_maps")
    List<LocalMap> getAll();

    /**
     * Returns null when the key is absent.
     */
    @Query("SELECT * FROM local_maps WHERE _key = :key")
    LocalMap selectByKey(String key);

    /**
     * Returns the number of rows removed, 0 if the key is absent.
     */
    @Query("DELETE FROM local_maps WHERE _key = :key")
    int deleteByKey(String key);

    @Query("DELETE FROM local_maps")
    void deleteAll();
}
