/*
 * Names the keys that StudentRepository puts into query maps and JSON bodies. The repository also
 * writes some keys, such as courseId, as inline strings.
 */
package cn.alnora.learning.student.constant;

public class RequestParamKeys {
    public static final String KEY_UNI_TICKET = "uni-ticket";
    public static final String KEY_STUDENT_ID = "studentId";
    public static final String KEY_TERM_ID = "termId";
    public static final String KEY_ASSIGNMENT_STATUS = "assignmentStatus";
    public static final String KEY_TYPE = "type";
    public static final String KEY_CLASS_ID = "classId";
    public static final String KEY_CARD_CODE = "cardCode";
    public static final String KEY_SSO_ID = "ssoId";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_ASSIGNMENT_ID = "assignmentId";
    /**
     * KEY_PAGE and KEY_PAGE_SIZE are sent together in each paged JSON request of the repository.
     */
    public static final String KEY_PAGE_SIZE = "pageSize";
    public static final String KEY_PAGE = "page";
}
