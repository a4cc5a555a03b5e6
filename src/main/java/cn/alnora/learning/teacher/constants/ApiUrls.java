/*
 * Holds the endpoint strings for the teacher repositories in two forms: relative paths under
 * /apiv2/app/, which depend on the base URL of the client that uses them, and absolute URLs on a
 * separate host under /tm/, which carry their own host. Repositories in this module pass some of
 * them as the first argument of a TeacherApi call. Every member is a public static final String,
 * so each value is a compile-time constant inlined into callers, and changing one means
 * recompiling those callers.
 */
package cn.alnora.learning.teacher.constants;

/**
 * API 路径常量
 */
public final class ApiUrls {

    /**
     * Score-rule endpoints for reading and saving rules per term and for applying rules to
     * classes; ScoreRuleRepository.saveScoreRule goes through TeacherApi.useRulesToClass.
     */
    public static final String SCORE_RULE_BY_TERM = "/apiv2/app/teacher/score/getScoreRuleByTerm";
    public static final String SAVE_SCORE_RULE_BY_TERM = "/apiv2/app/teacher/score/saveScoreRuleByTerm";
    public static final String USE_RULES_TO_CLASS = "/apiv2/app/teacher/score/useRulesToClass";
    public static final String PUBLISH_NOTICE_BY_TEACHER = "/apiv2/app/teacher/notice/publishNoticeByTeacher";
    public static final String COURSE_DETAIL_BY_TEACHER = "/apiv2/app/teacher/resources/course/getCourseDetailByTeacher";
    public static final String ASSIGNMENT_SELECTED_STRUCTURE = "/apiv2/app/teacher/assignment/getAssignmentSelectedStructure";
    /**
     * Student-side notice endpoints sit under the student path segment even in this teacher
     * module; STUDENT_SCHOOL_NOTICE_LIST and TEACHER_SCHOOL_NOTICE_LIST differ only in that role
     * segment, and the two detail paths also differ in their final name, getNoticeDetailById
     * versus getNoticeDetail.
     */
    public static final String STUDENT_SYSTEM_NOTICE_LIST = "/apiv2/app/student/notice/getSystemNoticeList";
    public static final String STUDENT_ASSIGNMENT_NOTICE_LIST = "/apiv2/app/student/notice/getAssignmentNoticeList";
    public static final String STUDENT_CLASS_NOTICE_LIST = "/apiv2/app/student/notice/getClassNoticeList";
    public static final String STUDENT_SCHOOL_NOTICE_LIST = "/apiv2/app/student/notice/getSchoolNoticeList";
    public static final String STUDENT_NOTICE_DETAIL = "/apiv2/app/student/notice/getNoticeDetailById";
    /**
     * Holds the same path as STUDENT_ASSIGNMENT_NOTICE_LIST, so both constants reach the same
     * endpoint.
     */
    public static final String STUDENT_ASSIGNMENT_NOTICE_LIST_V2 = "/apiv2/app/student/notice/getAssignmentNoticeList";
    public static final String TEACHER_NOTICE_LIST = "/apiv2/app/teacher/notice/getNoticeListByTeacher";
    public static final String TEACHER_PUBLISHED_NOTICE = "/apiv2/app/teacher/notice/getTeacherPublishedNotice";
    public static final String TEACHER_SCHOOL_NOTICE_LIST = "/apiv2/app/teacher/notice/getSchoolNoticeList";
    public static final String TEACHER_NOTICE_DETAIL = "/apiv2/app/teacher/notice/getNoticeDetail";
    public static final String NOTICE_TYPE_RED_POINT = "/apiv2/app/teacher/notice/getNoticeTypeRedPoint";
    /**
     * Absolute URLs start here and are interleaved with relative paths from now on; several are
     * passed explicitly to TeacherApi by TeacherHomeRepository.
     */
    public static final String CLASS_DATA_STATISTICS = "https://teaching.example/tm/classCourse/index/dataStatistics";
    public static final String ALL_SIMPLE_CLASS_COURSE = "https://teaching.example/tm/classCourse/getAllSimpleClassCourse";
    public static final String CLASS_COURSE_BY_ID = "https://teaching.example/tm/classCourse/getClassCourseById";
    public static final String DELETE_COURSE_BY_ID_LIST = "https://teaching.example/tm/course/deleteCourseByIdList";
    public static final String BIND_HOMEWORK_COURSE_INFO = "https://teaching.example/tm/course/homework/getBindHomeworkCourseInfoByIdList";
    /**
     * Absolute counterpart of EDIT_ASSIGNMENT_END_TIME: both end in the same method name but live
     * on different hosts, and TeacherHomeRepository.changeTaskEndTime passes this one.
     */
    public static final String EDIT_ASSIGNMENT_END_TIME_JGY = "https://teaching.example/tm/course/editAssignmentEndTimeByAssignmentId";
    /**
     * Absolute class QR-code URL; COMMON_CLASS_QR_CODE is the relative form under the common
     * segment.
     */
    public static final String CLASS_QR_CODE = "https://teaching.example/tm/common/getClassQRCode";
    public static final String UNABLE_TERM_LIST = "https://teaching.example/tm/classCourse/getUnableTermList";
    public static final String PUBLISH_COURSE = "https://teaching.example/tm/course/publishCourse";
    public static final String TEACHER_INFO = "/apiv2/app/teacher/info/index";
    /**
     * Passed by PublishTargetRepository when a termId is given; CLASSES_WHEN_PUBLISH_ASSIGNMENT is
     * a relative path with the same final name under the term segment.
     */
    public static final String JGY_CLASSES_WHEN_PUBLISH_ASSIGNMENT = "https://teaching.example/tm/classCourse/getClassesWhenPublishAssignment";
    public static final String CLASS_LIST_BY_USER = "/apiv2/app/teacher/class/getClassListByUser";
    /**
     * Passed by PublishTargetRepository when termId is null, so this list is fetched without any
     * term.
     */
    public static final String CAN_PUBLISH_CLASS_COURSE_LIST = "https://teaching.example/tm/classCourse/exercise/getCanPublishClassCourseList";
    public static final String CLASSES_WHEN_PUBLISH_ASSIGNMENT = "/apiv2/app/teacher/term/getClassesWhenPublishAssignment";
    /**
     * Absolute form; ALL_CLASSES_BY_SCHOOL is the relative path ending in the same name.
     */
    public static final String JGY_ALL_CLASSES_BY_SCHOOL = "https://teaching.example/tm/class/getAllClassesBySchool";
    public static final String PUBLISH_ASSIGNMENT = "/apiv2/app/teacher/assignment/publishAssignment";
    /**
     * STUDENT_LIST_BY_CLASS_ID and TEACHER_LIST_BY_CLASS_ID both go through
     * TeacherApi.getClassInfo in ClassMemberRepository, so one response type, ClassInfoDetail,
     * serves both lists.
     */
    public static final String STUDENT_LIST_BY_CLASS_ID = "https://teaching.example/tm/class/getStudentListByClassId";
    public static final String EDIT_ASSIGNMENT_STRUCTURE = "/apiv2/app/teacher/assignment/editAssignmentStructureByAssignmentId";
    public static final String TEACHER_LIST_BY_CLASS_ID = "https://teaching.example/tm/class/getTeacherListByClassId";
    public static final String EDIT_ASSIGNMENT_END_TIME = "/apiv2/app/teacher/assignment/editAssignmentEndTimeByAssignmentId";
    /**
     * ClassMemberRepository.kickOutStudents posts a JSON body with classId and studentIdList here.
     */
    public static final String KICK_OUT_STUDENTS = "https://teaching.example/tm/class/kickOutStudents";
    public static final String ALL_CLASSES_BY_SCHOOL = "/apiv2/app/teacher/class/getAllClassesBySchool";
    /**
     * Used by ClassOperationLogRepository, which builds the body from a GetClassDailyParams
     * object.
     */
    public static final String TEACHER_OPERATION_LOG = "https://teaching.example/tm/class/getTeacherOperationLogByOptions";
    public static final String CAN_JOIN_CLASSES = "/apiv2/app/student/class/getCanJoinClassesByStudentIdAndOptions";
    public static final String STUDY_MODE_DETAIL = "https://teaching.example/tm/course/getStudyModeDetail";
    public static final String ALL_ASSIGNMENT_BY_CLASS = "/apiv2/app/teacher/assignment/getAllAssignmentByClass";
    public static final String STUDY_MODE_SETTING = "https://teaching.example/tm/course/studyModeSetting";
    public static final String DELETE_CLASS_ASSIGNMENT = "/apiv2/app/teacher/assignment/deleteClassAssignment";
    public static final String CLASS_STUDENT_ONLY_SCORE_LIST = "https://teaching.example/tm/score/getClassStudentOnlyScoreList";
    public static final String CHECK_CLASS_TERM = "/apiv2/app/teacher/term/checkClassTerm";
    public static final String SCORE_TEMPLATE_DETAIL = "https://teaching.example/tm/score/getTemplateDetail";
    public static final String VALID_TERM_BY_CLASS = "/apiv2/app/teacher/term/getValidTermByClass";
    public static final String UPDATE_SCORE_CYCLE = "https://teaching.example/tm/score/updateScoreCycle";
    public static final String CREATE_TERM_NO = "/apiv2/app/teacher/term/getCreateOfTermNo";
    /**
     * ArchiveRepository posts here with the single key classCourseId.
     */
    public static final String ARCHIVE_CLASS_COURSE = "https://teaching.example/tm/classCourse/archiveClassCourse";
    public static final String ADD_CLASS_TERM = "/apiv2/app/teacher/term/addClassTerm";
    public static final String COURSE_STATUS_BY_COURSE_AND_CLASS = "https://teaching.example/tm/course/getCourseStatusByCourseIdAndClassId";
    public static final String UPDATE_CLASS_TERM = "/apiv2/app/teacher/term/updateClassTerm";
    public static final String SEND_ASSIGNMENT_NOTICE_TO_STUDENT = "https://teaching.example/tm/studySituation/sendAssignmentNoticeToStudent";
    public static final String ALL_TERM_BY_CLASS = "/apiv2/app/teacher/term/getAllTermByClass";
    /**
     * EXTRA_INFO_BY_COURSE_ID_LIST, BIND_HOMEWORK_COURSE_INFO and DELETE_COURSE_BY_ID_LIST all
     * take a body whose only key is courseIdList, built in TeacherHomeRepository.
     */
    public static final String EXTRA_INFO_BY_COURSE_ID_LIST = "https://teaching.example/tm/course/getExtraInfoByCourseIdList";
    public static final String HISTORY_TERM_BY_CLASS = "/apiv2/app/teacher/term/getHistoryTermByClass";
    /**
     * Answer-analysis endpoints come in class-level and student-level pairs, each with a unit and
     * a unit-task variant.
     */
    public static final String UNIT_SITUATION_LIST = "https://teaching.example/tm/answerAnalysis/classDetail/unitSituationList";
    public static final String SCORE_CALCULATE_STATUS = "/apiv2/app/teacher/score/getScoreCalculateStatusByClassAndTerm";
    public static final String UNIT_TASK_SITUATION_LIST = "https://teaching.example/tm/answerAnalysis/classDetail/unitTaskSituationList";
    public static final String SCORE_DISTRIBUTION_BY_CLASS = "/apiv2/app/teacher/score/getScoreDistributionByClass";
    public static final String UNIT_STUDY_RECORD = "https://teaching.example/tm/answerAnalysis/studentDetail/unitStudyRecord";
    public static final String SCORE_LIST_BY_CLASS_AND_TERM = "/apiv2/app/teacher/score/getScoreListByClassIdAndTermId";
    public static final String UNIT_TASK_STUDY_RECORD = "https://teaching.example/tm/answerAnalysis/studentDetail/unitTaskStudyRecord";
    public static final String CLASS_EDIT_INFO = "/apiv2/app/teacher/class/getClassEditInfo";
    public static final String UNBIND_TEACHER_TO_CLASS = "/apiv2/app/teacher/class/unbindTeacherToClass";
    public static final String SET_AUTONOMY_JOIN_CLASS = "/apiv2/app/teacher/class/setAutonomyJoinClass";
    public static final String SET_CLASS_IS_HIDE = "/apiv2/app/teacher/class/setClassIsHide";
    /**
     * Relative counterpart of CLASS_QR_CODE, under the common segment rather than the teacher one.
     */
    public static final String COMMON_CLASS_QR_CODE = "/apiv2/app/common/getClassQRCode";
    public static final String EMPTY_URL = "";
}
