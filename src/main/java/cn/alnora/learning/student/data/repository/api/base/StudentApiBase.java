/*
 * Declares an empty interface with no methods or constants.
 */
package cn.alnora.learning.student.data.repository.api.base;

public interface StudentApiBase {
}
