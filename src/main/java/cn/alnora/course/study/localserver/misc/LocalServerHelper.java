/*
 * Declares an empty class with no fields or methods.
 */
package cn.alnora.course.study.localserver.misc;

public class LocalServerHelper {
}
