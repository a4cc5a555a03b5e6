/*
 * Room entity for local_maps with the key as primary key, so the table holds at most one row per
 * key; the value may be null.
 */
package cn.alnora.commonsdk.room.table;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A key-value pair that the H5 player stores on the device.
 */
@Entity(tableName = "local_maps")
public class LocalMap {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "_key")
    public String key;
    @ColumnInfo(name = "_value")
    public String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
