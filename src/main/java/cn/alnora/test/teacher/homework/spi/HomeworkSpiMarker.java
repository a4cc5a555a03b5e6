/*
 * Empty marker interface; it declares no members, so implementers have nothing to provide.
 */
package cn.alnora.test.teacher.homework.spi;

public interface HomeworkSpiMarker {
}
