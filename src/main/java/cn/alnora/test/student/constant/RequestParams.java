package cn.alnora.test.student.constant;

/**
 * 请求接口参数定义
 */
public class RequestParams {

    /**
     * 当前页页码
     */
    public static final String PAGE_NUMBER = "pageNumber";

    /**
     * 每页大小
     */
    public static final String PAGE_SIZE = "pageSize";

    /**
     * 作业状态
     */
    public static final String STATUS = "status";

    /**
     * 班级Id
     */
    public static final String CLASS_ID = "classId";

    /**
     * 作业Id
     */
    public static final String HOMEWORK_ID = "homeworkId";

    /**
     * 学生Id
     */
    public static final String STU_ID = "stuId";

    /**
     * 校区Id
     */
    public static final String SCH_ID = "schId";

}
