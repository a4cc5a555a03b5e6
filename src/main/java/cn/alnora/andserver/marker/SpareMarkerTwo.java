package cn.alnora.andserver.marker;

/**
 * 占位类2
 */
public class SpareMarkerTwo {
}
