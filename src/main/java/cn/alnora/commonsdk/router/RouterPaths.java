/*
 * Route name constants: a shared prefix and two URL scheme names at the top, then one nested class
 * per feature area, each holding a root segment and its page names. The class only declares
 * values. Because they are compile-time constants, their values are copied into every class that
 * uses them, so changing one requires rebuilding those users.
 */
package cn.alnora.commonsdk.router;

/**
 * 路由 path 抽取方法
 * */
public class RouterPaths {

    /**
     * Shared prefix, held apart from every group's root.
     */
    public static final String routerPrefix = "router";
    /**
     * Bare scheme name with no "://" attached.
     */
    public static final String httpScheme = "http";
    public static final String httpsScheme = "https";

    //TST 口语考试/能力测评
    public static class TstRoutes {
        public static final String tstRoot = "tst";

        //口语评测/能力测评  列表
        public static final String tstList = "tst_list";

    }

    //TSS 口语训练
    public static class TssRoutes {
        /**
         * Each group pairs one root constant with its page constants.
         */
        public static final String tssRoot = "tss";

        public static final String tssList = "tss_list";
    }

    public static class MyClassRoutes {
        /**
         * Here the root value differs from the class name: MyClassRoutes uses "my".
         */
        public static final String myRoot = "my";

        //我的班级列表
        public static final String myClassList = "my_class";
        //加入班级
        public static final String joinClass = "join_class";
        //班级成员
        public static final String classMember = "class_member";
        //我的报告
        public static final String myReport = "my_report";
        //学生班级信息
        public static final String studentClassInfo = "student_class_info";
    }

    //在线互动
    public static class InteractRoutes {
        /**
         * The only group with a root but no page names.
         */
        public static final String interactRoot = "interact";

    }

    //TRA 口语朗读/能力测评
    public static class TraRoutes {
        public static final String traRoot = "tra";

        //口语朗读/能力测评  列表
        public static final String traList = "tra_list";

    }

    public static class ActivitiesRoutes {
        public static final String activitiesRoot = "activities";

        /**
         * Differs from myClassActivitiesList only by its leading word.
         */
        public static final String classActivitiesList = "class_activities_list";
        //我的班级活动列表
        public static final String myClassActivitiesList = "my_class_activities_list";
    }

    //CORS 企课处方.学生端
    public static class CorsRoutes {
        public static final String corsRoot = "cors";

        public static final String studyTask = "study_task";

        //作业口语批改
        public static final String assignmentTstMarking = "assignment_tst_marking";
    }
    //企课处方
    public static class CorRoutes {
        public static final String corRoot = "cor";

        //卡片详情
        public static final String cardDetail = "card_detail";
        //学习任务列表
        public static final String channelList = "channel_list";
        //轻学习首页描述
        public static final String homeDesc = "home_desc";

        //排名详情
        public static final String rankDetail = "rank_detail";
        //前往学习任务
        public static final String taskDesc = "task_desc";
        //学习任务详情
        public static final String taskDetail = "task_detail";
    }

    /**
     * 我的班级--老师
     * */
    public static class LeatRoutes{
        /**
         * Most root values are the class name's prefix in lowercase, for example LeatRoutes gives
         * "leat".
         */
        public static final String leatRoot = "leat";

        public static final String totalClassList = "total_class_list";
        //扫描班级邀请码
        public static final String scanClassInviteCode = "scan_class_invite_code";
        //班级邀请链接
        public static final String classCodeShare = "class_code_share";

        //消息类型
        public static final String messageType = "message_type";
        //消息列表
        public static final String messageList = "message_list";
        //消息详情
        public static final String messageDetail = "message_detail";
        //老师任务管理
        public static final String taskManage = "task_manage";
        //每日知
        public static final String classDaily = "class_daily";
        //班级成员管理
        public static final String classMemberManage = "class_member_manage";
        //班级老师列表
        public static final String classTeacherList = "class_teacher_list";
        //作答解析的webview
        public static final String answerAnalysisWebView = "answer_analysis_web_view";
    }

    /**
     * 我的学习--学生端
     * */
    public static class LeasRoutes{
        /**
         * Page names stay distinct within this group.
         */
        public static final String leasRoot = "leas";
        //我的学习
        public static final String myselfStudy = "myself_study";
        //学习报告
        public static final String studyReport = "study_report";
        //学生报告
        public static final String studentReport = "student_report";
        //学生报告详情
        public static final String studentReportDetail = "student_report_detail";
        //学生学习卡介绍页
        public static final String studentStudyCardDesc = "student_study_card_desc";
        //学生学习卡激活
        public static final String studentStudyCardActivate = "student_study_card_activate";
        //学生学习卡详情
        public static final String studentStudyCardDetail = "student_study_card_detail";
        //学生端学习卡问答
        public static final String studentStudyCardQa = "student_study_card_qa";
    }



    //登录模块
    public static class LoginRoutes {
        public static final String loginRoot = "login";
        /**
         * Root and page hold the same value, "login", but as separate constants either can change
         * alone.
         */
        public static final String loginPath = "login";
    }


    //主模块
    public static class AppRoutes {
        /**
         * Root of the main module group.
         */
        public static final String appRoot = "app";
        public static final String mainPath = "main";
    }

    //通用服务
    public static class SystemRoutes {
        /**
         * The page names in this group are camelCase, unlike the snake_case used elsewhere.
         */
        public static final String systemRoot = "system";
        public static final String callPhone = "callPhone";
        public static final String takePhone = "takePhone";
        public static final String appDetail = "appDetail";
    }
}
