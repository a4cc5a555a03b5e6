/*
 * An empty final class with no members or constructor of its own.
 */
package cn.alnora.learning.student.constant;

public final class StudentReserved {
}
