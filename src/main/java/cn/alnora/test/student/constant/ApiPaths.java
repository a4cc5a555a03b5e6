package cn.alnora.test.student.constant;

/**
 * API 路径常量类
 */
public final class ApiPaths {
    
    // ==================== 作业测试相关路径 ====================
   
    /**
     * 作业列表接口
     */
    public static final String HOMEWORK_LIST_URL = "/homework/api/stu/app/homeworkList";

    /**
     * 作业检查入口接口
     */
    public static final String CHECK_INTO_URL = "/homework/api/stu/app/check-into";
}
