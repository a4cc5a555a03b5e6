/*
 * Endpoint constants in two forms. Constants ending in _URL, plus UNBIND_USER_TO_CLASS_PATH, are
 * full addresses with a host. The remaining _PATH constants are relative, starting with /apiv2 or
 * /api, and need a base address. Full URLs are handed to UserApi methods along with the request.
 * Most profile endpoints come in student and teacher pairs, and the caller picks the one that
 * matches the signed-in role.
 */
package cn.alnora.my.constants;

public final class ApiPaths {

    /**学生根据账号获取所有班级信息*/
    public final static String CLASSES_BY_STUDENT_URL = "https://api.example/tm/class/getClassesByStudent";
    /**获取学生所有成绩*/
    public final static String ALL_SCORE_BY_STUDENT_URL = "https://api.example/tm/score/getAllScoreByStudent";
    /**退出班级*/
    public final static String UNBIND_USER_FROM_CLASS_URL = "https://api.example/tm/class/unbindUserToClass";
    /**修改班级自主加入设置*/
    public final static String SET_AUTONOMY_JOIN_CLASS_URL = "https://api.example/tm/class/setAutonomyJoinClass";
    /**修改班级自主退出设置*/
    public final static String SET_AUTONOMY_QUIT_CLASS_URL = "https://api.example/tm/class/setAutonomyQuitClass";
    /**获取权限卡过期时间*/
    public final static String PERMISSION_CARD_EXPIRE_URL = "https://api.example/tm/studyCard/getPermissionCardExpire";
    /**
     * 个人信息上传图片
     */
    public static final String STUDENT_UPDATE_IMAGE_PATH = "/apiv2/app/student/info/updateImage";
    /**
     * Teacher counterpart of the student upload path; only the role segment differs.
     */
    public static final String TEACHER_UPDATE_IMAGE_PATH = "/apiv2/app/teacher/info/updateImage";

    /**
     * 个人信息编辑
     */
    public static final String STUDENT_UPDATE_NICKNAME_PATH = "/apiv2/app/student/info/updateStudentNickName";
    /**
     * Each editable profile field below has one student and one teacher path, and the two must
     * stay in step when either changes.
     */
    public static final String TEACHER_UPDATE_NICKNAME_PATH = "/apiv2/app/teacher/info/updateTeacherNickName";
    public static final String STUDENT_UPDATE_SEX_PATH = "/apiv2/app/student/info/updateStudentSex";
    public static final String TEACHER_UPDATE_SEX_PATH = "/apiv2/app/teacher/info/updateTeacherSex";
    public static final String STUDENT_UPDATE_PHONE_PATH = "/apiv2/app/student/info/updateStudentPhone";
    public static final String TEACHER_UPDATE_PHONE_PATH = "/apiv2/app/teacher/info/updateTeacherPhone";
    public static final String STUDENT_UPDATE_EMAIL_PATH = "/apiv2/app/student/info/updateStudentEmail";
    public static final String TEACHER_UPDATE_EMAIL_PATH = "/apiv2/app/teacher/info/updateTeacherEmail";

    /**
     * 建议和反馈
     */
    public static final String FEEDBACK_PATH = "/api/account/feedback";

    public static final String STUDENT_EDIT_INFO_PATH = "/apiv2/app/student/info/getStudentEditInfo";
    /**
     * Unlike the student path, the teacher path has no /info segment, so one path cannot be
     * derived from the other by swapping the role word.
     */
    public static final String TEACHER_EDIT_INFO_PATH = "/apiv2/app/teacher/getTeacherEditInfo";
    
    /**
     * 「我的」-个人信息，展示作用
     */
    public static final String STUDENT_SIMPLE_INFO_PATH = "/apiv2/app/student/info/getStudentSimpleInfo";
    /**
     * Same mismatch as the edit-info pair: the teacher path omits /info.
     */
    public static final String TEACHER_SIMPLE_INFO_PATH = "/apiv2/app/teacher/getTeacherSimpleInfo";

    /**
     * 学生班级详情
     */
    public static final String STUDENT_CLASS_DETAIL_PATH = "/apiv2/app/student/class/getClassDetail";
    /**
     * 学生加入班级
     */
    public static final String STUDENT_JOIN_CLASS_PATH = "/apiv2/app/student/class/joinClass";

    /**
     * 班级详情
     */
    public static final String COMMON_CLASS_DETAIL_PATH = "/apiv2/app/common/getClassDetail";
    /**
     * 教师-班级人员列表
     */
    public static final String TEACHER_STUDENT_LIST_PATH = "/apiv2/app/teacher/class/getStudentListByClassId";

    /**
     * 退出班级
     */
    public static final String UNBIND_USER_TO_CLASS_PATH = "https://api.example/tm/class/unbindUserToClass";

    /**
     * 注销账号
     */
    public static final String ACCOUNT_CANCEL_PATH = "/apiv2/app/account/cancel";

    /**
     * 获取sso配置信息
     */
    public static final String SSO_INFO_PATH = "/apiv2/app/common/getSsoInfo";
    
    /**
     * 加入班级
     */
    public static final String ADD_USER_TO_CLASS_URL = "https://api.example/tm/class/addUserToClass";
    
    /**
     * 获取班级详情
     */
    public static final String CLASS_DETAIL_URL = "https://api.example/tm/class/getClassDetail";

    /**
     * ClassViewModel.getClassEditInfo sends this through the same getClassDetail call as
     * CLASS_DETAIL_URL, so the response is read as a GetClassDetailResult.
     */
    public static final String CLASS_EDIT_INFO_URL = "https://api.example/tm/class/getClassEditInfo";

    /**
     * Looks a class up by its join code instead of its id; the code is passed to
     * UserApi.getClassDetailByCode.
     */
    public static final String CLASS_DETAIL_BY_CODE_URL = "https://api.example/tm/class/getClassDetailByCode";
}
