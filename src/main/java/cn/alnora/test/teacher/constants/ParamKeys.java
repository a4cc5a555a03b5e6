/*
 * Lists JSON body key names used in teacher homework requests as string constants.
 */
package cn.alnora.test.teacher.constants;

/**
 * The repositories in this module write these same key strings inline, so editing a value here
 * does not change their requests.
 */
public class ParamKeys {

    public static final String paramType = "type";
    public static final String paramStatus = "status";
    public static final String paramUid = "uid";
    public static final String paramSchId = "schId";
    public static final String paramEndTime = "endTime";
    public static final String paramUidList = "uidList";
    /**
     * Both paramUidList and paramUserIds exist; the repositories send student ids under "uidList".
     */
    public static final String paramUserIds = "userIds";
    public static final String paramGroupIds = "groupIds";
    public static final String paramClassId = "classId";
    public static final String paramHomeworkId = "homeworkId";
    public static final String paramStudentId = "studentId";
    public static final String paramCurriculaId = "curriculaId";
    public static final String paramHomeClassId = "homeClassId";
    public static final String paramTaskStudentId = "taskStudentId";
    public static final String paramEvaluationStartTime = "evaluationStartTime";
}
