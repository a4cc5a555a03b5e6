/*
 * Declares an empty class with no fields or methods.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

public class ClassPerformanceBean {
}
