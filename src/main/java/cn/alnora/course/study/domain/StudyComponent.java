/*
 * A marker interface with no methods; implementing it adds no behavior.
 */
package cn.alnora.course.study.domain;

public interface StudyComponent {
}
