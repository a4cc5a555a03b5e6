/*
 * Report for one exercise, with its structure and scores as unparsed JSON strings, an end flag and
 * the related book units.
 */
package cn.alnora.learning.student.entity;

import cn.alnora.commonsdk.entity.book.BookUnit;

import java.util.List;

/**
 * @Description: 获取练习结构化JSON集合
 **/
public class GetReportByAssignmentResult {

    /**
     * 结构化JSON
     */

    public String structureJson;

    public String scoreJson;

    public boolean end;

    public List<BookUnit> bookUnits;
}
