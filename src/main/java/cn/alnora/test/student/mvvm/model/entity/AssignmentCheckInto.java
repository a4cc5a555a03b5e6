package cn.alnora.test.student.mvvm.model.entity;

/**
 * Description : 作业检查入口实体
 */

public class AssignmentCheckInto {


    // 最近一次做完的时间
    public int lastdoneTime;
    // 最近一次做完的设备 0:PC  1:手机
    public int lastdoneDevice;
}
