/*
 * Serializable enrollment state for a unit; lastStudyIndex starts at -1, a value no list index can
 * take, until something sets it.
 */
package cn.alnora.commonsdk.entity.book;

import java.io.Serializable;

public class EnrollData implements Serializable{
    public int lastStudyIndex = -1;
    public String data;
    public ContinueStudyBean continueStudy;

    public String courseId;
    public String instanceId;

    public static class ContinueStudyBean implements Serializable{
        public String groupId;
        public String cardId;
        public String url;
    }



}
