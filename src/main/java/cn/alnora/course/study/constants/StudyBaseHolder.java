/*
 * An empty public class with no members, holding no state or behavior.
 */
package cn.alnora.course.study.constants;

public class StudyBaseHolder {
}
