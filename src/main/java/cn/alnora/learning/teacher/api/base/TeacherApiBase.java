/*
 * Declares no members, so it adds no requests or constants of its own.
 */
package cn.alnora.learning.teacher.api.base;

public interface TeacherApiBase {
}
