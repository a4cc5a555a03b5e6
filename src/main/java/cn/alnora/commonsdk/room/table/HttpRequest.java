/*
 * Room maps each field to a column of http_requests; fields without @ColumnInfo keep their own
 * names. Equality and hashing rest on reqId alone and never on the row id, so two rows with
 * different ids but the same reqId are equal, and so are two rows whose reqId is null.
 */
package cn.alnora.commonsdk.room.table;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.io.Serializable;
import java.util.Objects;

/**
 * A background request queued by the H5 player: status 0 waits to be sent, other values are final
 * outcomes with the response and code kept. It travels to the request service in an Intent.
 */
@Entity(tableName = "http_requests")
public class HttpRequest implements Serializable {
    /**
     * With autoGenerate, an insert whose id is 0 gets the next id from SQLite's AUTOINCREMENT; a
     * non-zero id is inserted as given.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    private long id;
    @ColumnInfo(name = "_reqId")
    private String reqId;
    /**
     * Nullable TEXT column, like reqId, response and the rsv fields.
     */
    private String payload;
    /**
     * Primitive int columns are stored NOT NULL and start at 0 in a new object.
     */
    private int maxRetry;
    private int retryTimes;
    @ColumnInfo(name = "_status")
    private int status;
    private int code;
    private String response;
    /**
     * Stored as INTEGER NOT NULL, like the other int fields.
     */
    private int isRepetition;
    /**
     * rsv1 to rsv3 are nullable TEXT columns that nothing in this class reads.
     */
    private String rsv1;
    private String rsv2;
    private String rsv3;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        // Room fills the id through this setter when it reads rows, since the field is private.
        this.id = id;
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public int getMaxRetry() {
        return maxRetry;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public int getIsRepetition() {
        return isRepetition;
    }

    public void setIsRepetition(int isRepetition) {
        this.isRepetition = isRepetition;
    }

    public String getRsv1() {
        return rsv1;
    }

    public void setRsv1(String rsv1) {
        this.rsv1 = rsv1;
    }

    public String getRsv2() {
        return rsv2;
    }

    public void setRsv2(String rsv2) {
        this.rsv2 = rsv2;
    }

    public String getRsv3() {
        return rsv3;
    }

    public void setRsv3(String rsv3) {
        this.rsv3 = rsv3;
    }

    /**
     * Copies of one page request share its reqId: NetworkStatusListenService merges them in a set
     * and sends only the latest.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null; a subclass instance with the same reqId is equal as well.
        return o instanceof HttpRequest && Objects.equals(reqId, ((HttpRequest) o).reqId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: the hash of reqId, or 0 when it is null.
        return Objects.hashCode(reqId);
    }
}
