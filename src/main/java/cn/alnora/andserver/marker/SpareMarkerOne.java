package cn.alnora.andserver.marker;

/**
 * 占位类1
 */
public class SpareMarkerOne {
}
