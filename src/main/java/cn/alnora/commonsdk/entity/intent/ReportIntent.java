/*
 * Serializable pair of a class id and a title.
 */
package cn.alnora.commonsdk.entity.intent;

import java.io.Serializable;

public class ReportIntent implements Serializable {
    public String classId;
    public String title;
}
