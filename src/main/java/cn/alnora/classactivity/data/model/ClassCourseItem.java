/*
 * Serializable class-course entry holding a class name and a string id.
 */
package cn.alnora.classactivity.data.model;

import java.io.Serializable;

public class ClassCourseItem implements Serializable {
    public String className;
    public String classCourseId;
}
