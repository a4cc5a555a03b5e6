/*
 * Holds the endpoint addresses used by the student API. Three are relative paths, which Retrofit
 * resolves against the client's base URL. The rest are absolute URLs that either sit directly in
 * an annotation or are passed to service methods that take a Url parameter.
 */
package cn.alnora.learning.student.constant;

public final class ApiUrls {
    /**
     * Relative path, used as the GET annotation value for the index info request.
     */
    public static final String APP_INDEX_INFO_PATH = "/apiv2/app/student/info/getAppIndexInfo";
    public static final String SCORE_REPORT_TERM_PATH = "/apiv2/app/teacher/score/getScoreReportByStudentAndTerm";
    public static final String NOTICE_RED_POINT_PATH = "/apiv2/app/student/notice/getNoticeTypeRedPoint";
    /**
     * Although absolute, this address is placed directly in a GET annotation rather than passed at
     * call time.
     */
    public static final String CLASS_ROOM_SIMPLE_LIST_URL = "https://api.courses.example/tm/classRoomActivity/simpleListByStudent";
    public static final String ASSIGNMENT_BY_OPTION_URL = "https://api.courses.example/tm/course/getAssignmentByStudentAndOption";
    public static final String SCORE_REPORT_BY_STUDENT_URL = "https://api.courses.example/tm/score/getScoreReportByStudent";
    public static final String SELF_LEARNING_EXERCISE_URL = "https://api.courses.example/tm/course/getStudentSelfLearningExercise";
    public static final String SELF_LEARNING_COURSE_URL = "https://api.courses.example/tm/course/getStudentSelfLearningCourse";
    public static final String SCORE_REPORT_BY_COURSE_URL = "https://api.courses.example/tm/score/getScoreReportByCourseAndStudent";
    public static final String COURSE_STUDY_RECORD_URL = "https://api.courses.example/tm/answerAnalysis/studentDetail/courseStudyRecord";
    public static final String PERMISSION_CARD_EXPIRE_URL = "https://api.courses.example/tm/studyCard/getPermissionCardExpire";
    public static final String ACTIVATE_PERMISSION_CARD_URL = "https://api.courses.example/tm/studyCard/activePermissionCard";
    /**
     * StudentRepository passes this as the target of the enroll request, which is posted with a
     * JSON body.
     */
    public static final String CLASS_ROOM_ENROLL_URL = "https://api.courses.example/tm/classRoomActivity/enroll";
}
