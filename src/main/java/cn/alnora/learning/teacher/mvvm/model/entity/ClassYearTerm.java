/*
 * Serializable pairing of a year with its list of CurrentTermInfo.Term entries.
 */
package cn.alnora.learning.teacher.mvvm.model.entity;

import java.io.Serializable;
import java.util.List;

public class ClassYearTerm implements Serializable {

    public int year;//年
    public List<CurrentTermInfo.Term> termList;//学期

}
