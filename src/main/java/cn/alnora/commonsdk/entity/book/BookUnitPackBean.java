/*
 * Bundles one selected unit, its position and the full unit list with course and assignment
 * context, so they travel together as one serializable value. The constructors fill overlapping
 * subsets of fields; any field a constructor skips keeps its Java default of null, zero or false.
 */
package cn.alnora.commonsdk.entity.book;

import java.io.Serializable;
import java.util.List;

public class BookUnitPackBean implements Serializable {
    public BookUnit bookUnit;
    /**
     * The index is stored exactly as given; nothing here checks it against the size of units.
     */
    public int index;
    public List<BookUnit> units;
    public String courseId;
    public String assignmentId;
    public int assignmentType;
    public String studentId;
    public String studentSsoId;
    public String studentName;
    public boolean isCourseAssignment;

    public BookUnitPackBean(BookUnit bookUnit, int index, List<BookUnit> units, String courseId, String assignmentId, int assignmentType) {
        this.bookUnit = bookUnit;
        this.index = index;
        this.units = units;
        this.courseId = courseId;
        this.assignmentId = assignmentId;
        this.assignmentType = assignmentType;
    }

    public BookUnitPackBean(BookUnit bookUnit, int index, List<BookUnit> units, String courseId, String assignmentId, int assignmentType, boolean isCourseAssignment) {
        this.bookUnit = bookUnit;
        this.index = index;
        this.units = units;
        this.courseId = courseId;
        this.assignmentId = assignmentId;
        this.assignmentType = assignmentType;
        this.isCourseAssignment = isCourseAssignment;
    }

    /**
     * The stuSsoId and stuName parameters are stored in studentSsoId and studentName.
     */
    public BookUnitPackBean(BookUnit bookUnit, int index, List<BookUnit> units, String courseId, String assignmentId, int assignmentType, String studentId, String stuSsoId, String stuName) {
        this.bookUnit = bookUnit;
        this.index = index;
        this.units = units;
        this.courseId = courseId;
        this.assignmentId = assignmentId;
        this.assignmentType = assignmentType;
        this.studentId = studentId;
        this.studentSsoId = stuSsoId;
        this.studentName = stuName;
    }

    /**
     * List-only constructor: bookUnit and all id strings stay null, index and assignmentType stay
     * 0, and isCourseAssignment stays false.
     */
    public BookUnitPackBean(List<BookUnit> units) {
        this.units = units;
    }
}
