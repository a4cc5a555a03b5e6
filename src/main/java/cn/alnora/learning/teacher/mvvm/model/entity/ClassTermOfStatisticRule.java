/*
 * Serializable link between a class and a term: ids, class name, year, a number and a selection
 * flag.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import java.io.Serializable;

public class ClassTermOfStatisticRule implements Serializable {
    public String classId;
    public String className;
    public String termId;
    public int year;
    public int number;
    public boolean isSelected;
}
