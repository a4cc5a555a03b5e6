/*
 * Collects training API locations as constants of two kinds: relative paths under /apiv2/app, some
 * in teacher and student variants, and absolute URLs on the training host. TrainingApi uses the
 * recommend-exercise pair in @RolePaths. The repositories write their absolute URLs inline, with
 * the same values as the URL constants here.
 */
package cn.alnora.training.constants;

public final class TrainingApiPaths {
    public static final String TEACHER_RECOMMEND_EXCISES_PATH = "/apiv2/app/teacher/resources/excise/getUserRecommendExcises";
    public static final String STUDENT_RECOMMEND_EXCISES_PATH = "/apiv2/app/student/resources/excise/getUserRecommendExcises";
    public static final String TEACHER_CARD_BY_TAG_PATH = "/apiv2/app/teacher/resources/excise/getCardByTag";
    public static final String STUDENT_CARD_BY_TAG_PATH = "/apiv2/app/student/resources/excise/getCardByTag";
    /**
     * Teacher-only path; no student variant is defined.
     */
    public static final String TEACHER_PLAN_BY_TEACHER_AND_TYPE_PATH = "/apiv2/app/teacher/resources/excisePlan/getExcisePlanByTeacherAndType";
    /**
     * An absolute URL placed among the relative paths; TrainingDataRepository.getResourceStatus
     * posts to this same address.
     */
    public static final String EXTERNAL_DATA_BY_RESOURCE_LIST_URL = "https://training-api.example/tm/data/getExternalDataByResourceList";
    public static final String TEACHER_PLAN_BY_ID_PATH = "/apiv2/app/teacher/resources/excisePlan/getExcisePlanById";
    /**
     * From here to PUBLISH_PLAN_ASSIGNMENT_PATH, all paths are teacher-only.
     */
    public static final String CAN_PUBLISH_TERM_LIST_PATH = "/apiv2/app/teacher/term/getCanPublishTermList";
    public static final String CLASSES_WHEN_PUBLISH_ASSIGNMENT_PATH = "/apiv2/app/teacher/term/getClassesWhenPublishAssignment";
    public static final String PUBLISH_EXCISE_ASSIGNMENT_PATH = "/apiv2/app/teacher/assignment/publishExciseAssignment";
    public static final String PUBLISH_PLAN_ASSIGNMENT_PATH = "/apiv2/app/teacher/assignment/publishExcisePlanAssignment";
    /**
     * The card detail path again comes as a student and teacher pair that differs only in the role
     * segment.
     */
    public static final String STUDENT_CARD_DETAIL_PATH = "/apiv2/app/student/resources/excise/getCardDetail";
    public static final String TEACHER_CARD_DETAIL_PATH = "/apiv2/app/teacher/resources/excise/getCardDetail";
    /**
     * From here down, each absolute URL matches, one for one, a literal used by
     * PublishTaskRepository, TrainingDataRepository, TrainingIndexRepository or
     * PublishClassRepository.
     */
    public static final String PUBLISH_EXERCISE_COURSE_URL = "https://training-api.example/tm/course/publishExerciseCourse";
    public static final String PUBLISH_PLAN_COURSE_URL = "https://training-api.example/tm/course/publishExercisePlanCourse";
    public static final String EXERCISE_RESOURCE_LIST_BY_TAG_URL = "https://training-api.example/tm/resource/getExerciseResourceListByTag";
    public static final String PLAN_RESOURCE_LIST_BY_TAG_URL = "https://training-api.example/tm/resource/getExercisePlanResourceListByTag";
    public static final String EXERCISE_RESOURCE_DETAIL_URL = "https://training-api.example/tm/resource/getExerciseResourceDetail";
    public static final String PLAN_BY_ID_URL = "https://training-api.example/tm/resource/getExercisePlanById";
    public static final String CAN_PUBLISH_CLASS_COURSE_LIST_URL = "https://training-api.example/tm/classCourse/exercise/getCanPublishClassCourseList";
    public static final String EXCISE_INDEX_INFO_URL = "https://training-api.example/tm/resource/getExciseIndexInfo";
    public static final String PLAN_INDEX_INFO_URL = "https://training-api.example/tm/resource/getExcisePlanIndexInfo";
}
