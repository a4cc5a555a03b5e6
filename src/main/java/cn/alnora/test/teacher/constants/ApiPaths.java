/*
 * Holds the relative request paths for teacher homework endpoints as string constants.
 */
package cn.alnora.test.teacher.constants;

public final class ApiPaths {

    public static final String homeworkListPath = "/homework/api/tch/app/homeworkList";
    public static final String editPath = "/homework/api/tch/app/edit";
    /**
     * The path uses a capital W (delHomeWork) and the field name does not; changing the string's
     * case changes the requested path.
     */
    public static final String delHomeworkPath = "/homework/api/tch/app/delHomeWork";
    public static final String stuExamListPath = "/homework/api/tch/app/stuExamList";
    public static final String remindPath = "/homework/api/tch/app/remind";
    public static final String endHomeworkPath = "/homework/api/tch/app/endHomeWork";
    public static final String rateCommInfoPath = "/homework/api/tch/app/rateCommInfo";
    /**
     * Unlike most entries, this path sits directly under /homework/api/ with no tch/app segment.
     */
    public static final String myClassPublishHomeworkPath = "/homework/api/getMyClassPublishHomeworkTeacher";
    public static final String userBatchRedoPath = "/homework/api/tch/app/userBatchRedo";
    public static final String userEndTimeBatchResetPath = "/homework/api/tch/app/userEndTimeBatchReset";
    public static final String stuSubmitResultListPath = "/homework/api/tch/app/stuSubmitResultList";
    /**
     * These last two paths start with /api/tch/homework/ instead of the /homework/api/ prefix used
     * above.
     */
    public static final String groupUserRedoPath = "/api/tch/homework/groupUserRedo";
    public static final String goIwriteUrlPath = "/api/tch/homework/goIwriteUrl";
}
