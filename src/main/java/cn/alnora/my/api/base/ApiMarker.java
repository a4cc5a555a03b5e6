/*
 * Declares an empty interface with no methods, usable only as a marker type.
 */
package cn.alnora.my.api.base;

public interface ApiMarker {
    //标记
}
