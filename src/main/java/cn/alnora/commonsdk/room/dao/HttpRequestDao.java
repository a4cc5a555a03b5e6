/*
 * Declares Room access to the http_requests table: counts, inserts, updates and deletes of
 * HttpRequest rows, plus lookups by _id, _reqId and _status.
 */
package cn.alnora.commonsdk.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import cn.alnora.commonsdk.room.table.HttpRequest;

import java.util.List;

@Dao
public interface HttpRequestDao {
    @Query("SELECT COUNT(*) FROM http_requests")
    int count();

    /**
     * Returns the new row id; insertAll returns one per request, in order.
     */
    @Insert
    long insert(HttpRequest request);

    @Insert
    long[] insertAll(HttpRequest[] requests);

    /**
     * Update and delete return how many rows matched the entity's primary key.
     */
    @Update
    int update(HttpRequest request);

    @Update
    int update(HttpRequest[] requests);

    @Delete
    int delete(HttpRequest request);

    @Delete
    int delete(HttpRequest[] requests);

    /**
     * Rows of one reqId whose _id is at most id, e.g. id 5 returns that reqId's rows with ids up
     * to 5 but not 6.
     */
    @Query("SELECT * FROM http_requests WHERE _reqId = :reqId AND _id <= :id")
    List<HttpRequest> selectIdAndReqId(String reqId, long id);

    @Query("SELECT * FROM http_requests WHERE _status = :status")
    List<HttpRequest> selectByStatus(int status);

    /**
     * Strictly greater: status 2 returns rows with status 3 and above, not 2.
     */
    @Query("SELECT * FROM http_requests WHERE _status > :status")
    List<HttpRequest> selectMinStatus(int status);

    /**
     * Room returns null when no row has that id.
     */
    @Query("SELECT * FROM http_requests WHERE _id = :id")
    HttpRequest selectById(long id);

    @Query("SELECT * FROM http_requests WHERE _reqId = :reqId")
    List<HttpRequest> selectByReqId(String reqId);

    @Query("SELECT * FROM http_requests")
    List<HttpRequest> getAll();

    @Query("DELETE FROM http_requests WHERE _id = :id")
    int deleteById(long id);

    @Query("DELETE FROM http_requests")
    void deleteAll();
}
