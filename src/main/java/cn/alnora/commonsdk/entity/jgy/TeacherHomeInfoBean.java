/*
 * Teacher home reply: four counters and the TeacherHomeItemBean class courses shown there.
 */
package cn.alnora.commonsdk.entity.jgy;

import java.util.List;

/**
 * 老师首页：统计数和当前的班级课程。
 */
public class TeacherHomeInfoBean {
    public int classNum;
    public int stuNum;
    public int courseNum;
    public int exerciseNum;
    public List<TeacherHomeItemBean> classCourseVoList;
}
