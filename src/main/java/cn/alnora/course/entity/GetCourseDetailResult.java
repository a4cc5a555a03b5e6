/*
 * Holds course detail fields, with tags as integer ids and the structure kept as a raw JSON
 * string.
 */
package cn.alnora.course.entity;

import java.util.List;

public class GetCourseDetailResult {

    public String id;
    public String name;
    public String imgUrl;
    public int publishedNum;
    public int classPeriod;
    public String description;
    public List<Integer> tagList;
    public String structureJson;
}
