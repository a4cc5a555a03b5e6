/*
 * Collects the JSON body keys that repositories put into JsonRequestBody; changing a value renames
 * that field on the wire for every caller. Most keys are camelCase, and the score-rule keys mirror
 * the ScoreStatisticRule field names one to one.
 */
package cn.alnora.learning.teacher.constants;

/**
 * 网络请求参数 key 常量
 */
public class RequestParamKeys {
    public static final String SELF_LEARN_TYPE = "selfLearnType";
    public static final String SELF_LEARN_MAX_DATA = "selfLearnMaxData";
    public static final String SYNC_TERM_ID_LIST = "syncTermIdList";
    public static final String INTERACTION_PERCENTAGE = "interactionPercentage";
    public static final String INTERACTION_MAX_NUMBER = "interactionMaxNumber";
    /**
     * ASSIGNMENT_NAME, CARD_GROUP_STRUCTURE and CLASS_ID_LIST match the field names
     * CourseTaskRepository sets on CourseTaskCreateParams, though that body is built by
     * serializing the object rather than from these constants.
     */
    public static final String ASSIGNMENT_NAME = "assignmentName";
    public static final String CARD_GROUP_STRUCTURE = "cardGroupStructure";
    public static final String CLASS_ID_LIST = "classIdList";
    public static final String CARD_LIST = "cardList";
    public static final String CLASS_ID = "classId";
    public static final String STUDENT_ID = "studentId";
    /**
     * Unlike the other keys, this one is hyphenated rather than camelCase.
     */
    public static final String UNI_TICKET = "uni-ticket";
    public static final String PAGE = "page";
    public static final String PAGE_SIZE = "pageSize";
    public static final String CHAR_NUM = "charNum";
    public static final String TYPE_VALUE_LIST = "typeValueList";
    public static final String ID = "id";
    public static final String IS_READ = "isRead";
    public static final String TEACHER_ID = "teacherId";
    public static final String ASSIGNMENT_ID = "assignmentId";
    public static final String TITLE = "title";
    public static final String CONTENT = "content";
    public static final String TARGETS = "targets";
    public static final String SEARCH_KEY = "searchKey";
    public static final String STUDENT_ID_LIST = "studentIdList";
    public static final String END_TIME = "endTime";
    public static final String START_TIME = "startTime";
    public static final String TERM_NO = "termNo";
    public static final String YEAR = "year";
    public static final String TERM_ID = "termId";
    public static final String TERM_NAME = "termName";
    /**
     * These five keys, together with SELF_LEARN_TYPE, SELF_LEARN_MAX_DATA, INTERACTION_PERCENTAGE
     * and INTERACTION_MAX_NUMBER, carry the nine ScoreStatisticRule fields in saveScoreRule; the
     * spelling exciseAssignmentScorePercentage is kept as written in both places.
     */
    public static final String COURSE_ASSIGNMENT_SCORE_PERCENTAGE = "courseAssignmentScorePercentage";
    public static final String EXCISE_ASSIGNMENT_SCORE_PERCENTAGE = "exciseAssignmentScorePercentage";
    public static final String COURSE_ASSIGNMENT_DURATION_PERCENTAGE = "courseAssignmentDurationPercentage";
    public static final String COURSE_ASSIGNMENT_DURATION_MAX_NUMBER = "courseAssignmentDurationMaxNumber";
    public static final String SELF_LEARN_PERCENTAGE = "selfLearnPercentage";
}
