/*
 * Paging and filter fields for the homework list request. All are primitives, so unset fields
 * default to 0, not null.
 */
package cn.alnora.test.teacher.mvvm.model.entity;

public class AssignmentTestListGetParams {
    public long classId;
    public long tchId;
    public int pageSize;
    public int pageNumber;
    public int status;
    public long curriculaId;
}
