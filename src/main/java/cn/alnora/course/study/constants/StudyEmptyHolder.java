/*
 * A final class with no members, so it can't be subclassed and holds nothing.
 */
package cn.alnora.course.study.constants;

public final class StudyEmptyHolder {
}
